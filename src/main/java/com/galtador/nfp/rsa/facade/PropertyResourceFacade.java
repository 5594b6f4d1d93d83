/*
 * Lets the VSL dialog show a property's default as text and replace it. setText builds a fresh
 * opaque expression, has RSAResourceFacade write the VSL body into it, and sets that expression as
 * the default value.
 */
package com.galtador.nfp.rsa.facade;

import com.cea.nfp.parsers.modelgenerator.VSLResourceFacade;

import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.UMLFactory;

/**
 * The default value of a property, written as a VSL opaque expression.
 */
public class PropertyResourceFacade implements VSLResourceFacade {

	private Property property;

	private DataType datatype;

	public PropertyResourceFacade(Property property, DataType datatype) {
		this.property = property;
		this.datatype = datatype;
	}

	public String getText() {
		String value = property.getDefault();
		// A property without a default shows an empty field rather than null.
		return value == null ? "" : value;
	}

	public void setText(String text) {
		OpaqueExpression expression = UMLFactory.eINSTANCE.createOpaqueExpression();
		new RSAResourceFacade(expression, datatype).setText(text);
		property.setDefaultValue(expression);
	}

	public DataType getExpectedType() {
		return datatype;
	}
}
