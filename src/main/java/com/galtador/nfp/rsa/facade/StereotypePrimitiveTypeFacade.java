package com.galtador.nfp.rsa.facade;

import com.cea.nfp.parsers.modelgenerator.VSLResourceFacade;

import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.EnumerationLiteral;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;

/**
 * A tagged value of a primitive or enumeration type, edited as text: an enumeration value as the
 * name of its literal.
 */
public class StereotypePrimitiveTypeFacade implements VSLResourceFacade {

	private Element element;

	private Stereotype stereotype;

	private Property property;

	public StereotypePrimitiveTypeFacade(Element element, Stereotype stereotype, Property property) {
		this.element = element;
		this.stereotype = stereotype;
		this.property = property;
	}

	public String getText() {
		Object value = element.getValue(stereotype, property.getName());
		if(value instanceof EnumerationLiteral)
			return ((EnumerationLiteral) value).getName();
		return value == null ? "" : value.toString();
	}

	/**
	 * setValue converts the text to the type of the attribute in the stereotype application.
	 */
	public void setText(String text) {
		element.setValue(stereotype, property.getName(), text);
	}

	public DataType getExpectedType() {
		return (DataType) property.getType();
	}
}
