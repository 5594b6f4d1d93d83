// Stand-in for the VSL metamodel's factory.
package VSL;

public class VSLFactory {

	public static final VSLFactory eINSTANCE = new VSLFactory();

	public Variable createVariable() {
		return new Variable();
	}

	public ExpressionContext createExpressionContext() {
		return new ExpressionContext();
	}
}
