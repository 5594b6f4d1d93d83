// Stand-in for the VSL metamodel's variable.
package VSL;

import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.ValueSpecification;

public class Variable {

	private String name;
	private ExpressionContext context;
	private VariableDirectionKind direction;
	private DataType datatype;
	private DataType type;
	private String dataTypeName;
	private ValueSpecification initExpression;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ExpressionContext getContext() {
		return context;
	}

	public void setContext(ExpressionContext context) {
		this.context = context;
	}

	public VariableDirectionKind getDirection() {
		return direction;
	}

	public void setDirection(VariableDirectionKind direction) {
		this.direction = direction;
	}

	public DataType getDatatype() {
		return datatype;
	}

	public void setDatatype(DataType datatype) {
		this.datatype = datatype;
	}

	public void setType(DataType type) {
		this.type = type;
	}

	public void setDataTypeName(String dataTypeName) {
		this.dataTypeName = dataTypeName;
	}

	public ValueSpecification getInitExpression() {
		return initExpression;
	}

	public void setInitExpression(ValueSpecification initExpression) {
		this.initExpression = initExpression;
	}
}
