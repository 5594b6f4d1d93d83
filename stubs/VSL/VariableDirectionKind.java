// Stand-in for the VSL metamodel's variable direction.
package VSL;

public enum VariableDirectionKind {
	IN_LITERAL, OUT_LITERAL, INOUT_LITERAL
}
