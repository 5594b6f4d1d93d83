// Stand-in for the VSL parser, not a VSL grammar: a single literal gives the UML literal, and a
// literal name of the expected enumeration an instance value; a known variable or observation
// name, or a text of declarations dir$name:Type, gives a VSL expression.
package com.cea.nfp.parsers.modelgenerator;

import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.Enumeration;
import org.eclipse.uml2.uml.InstanceValue;
import org.eclipse.uml2.uml.LiteralBoolean;
import org.eclipse.uml2.uml.LiteralInteger;
import org.eclipse.uml2.uml.LiteralNull;
import org.eclipse.uml2.uml.LiteralReal;
import org.eclipse.uml2.uml.LiteralString;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.ValueSpecification;

public class VSLFullParser {

	public static ValueSpecification parse(String text, DataType expected, IModelFacade facade) throws Exception {
		String vsl = text == null ? "" : text.trim();
		if(vsl.length() == 0)
			throw new Exception("The VSL expression is empty");
		UMLFactory factory = UMLFactory.eINSTANCE;
		ValueSpecification literal = null;
		if(vsl.matches("-?\\d+")) {
			LiteralInteger integer = factory.createLiteralInteger();
			integer.setValue(Integer.parseInt(vsl));
			literal = integer;
		}
		else if(vsl.matches("-?\\d*\\.\\d+")) {
			LiteralReal real = factory.createLiteralReal();
			real.setValue(Double.parseDouble(vsl));
			literal = real;
		}
		else if(vsl.equals("true") || vsl.equals("false")) {
			LiteralBoolean bool = factory.createLiteralBoolean();
			bool.setValue(Boolean.parseBoolean(vsl));
			literal = bool;
		}
		else if(vsl.matches("\"[^\"]*\"")) {
			LiteralString string = factory.createLiteralString();
			string.setValue(vsl.substring(1, vsl.length() - 1));
			literal = string;
		}
		else if(vsl.equals("null")) {
			literal = factory.createLiteralNull();
		}
		if(literal != null) {
			Class<?> wanted = expected == null ? null : switch (String.valueOf(expected.getName())) {
				case "Boolean" -> LiteralBoolean.class;
				case "Integer" -> LiteralInteger.class;
				case "Real" -> LiteralReal.class;
				case "String" -> LiteralString.class;
				default -> null;
			};
			if(wanted != null && !wanted.isInstance(literal) && !(literal instanceof LiteralNull))
				throw new Exception("'" + vsl + "' is not a value of type " + expected.getName());
			return literal;
		}
		if(expected instanceof Enumeration && ((Enumeration) expected).getOwnedLiteral(vsl) != null) {
			InstanceValue value = factory.createInstanceValue();
			value.setInstance(((Enumeration) expected).getOwnedLiteral(vsl));
			return value;
		}
		int dot = vsl.lastIndexOf('.');
		String namespace = dot < 0 ? null : vsl.substring(0, dot);
		if(!vsl.matches("(\\s*\\w*\\$\\w+:\\w+)+") && facade.getVariablesByName(namespace, vsl.substring(dot + 1)).isEmpty()
				&& facade.getObservationsByName(vsl).isEmpty())
			throw new Exception("Unknown name: " + vsl);
		OpaqueExpression expression = factory.createOpaqueExpression();
		expression.getBodies().add(vsl);
		expression.getLanguages().add("VSL");
		return expression;
	}
}
