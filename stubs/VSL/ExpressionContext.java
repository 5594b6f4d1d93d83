// Stand-in for the VSL metamodel's expression context: the namespace a variable is declared in.
package VSL;

public class ExpressionContext {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
