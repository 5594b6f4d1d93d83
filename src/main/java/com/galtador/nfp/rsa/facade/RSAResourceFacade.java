/*
 * Keeps the VSL text in the opaque expression's two parallel lists, where a body and its language
 * share an index.
 */
package com.galtador.nfp.rsa.facade;

import com.cea.nfp.parsers.modelgenerator.VSLResourceFacade;

import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.OpaqueExpression;

/**
 * The VSL body of an opaque expression: the body paired with language "VSL".
 */
public class RSAResourceFacade implements VSLResourceFacade {

	private OpaqueExpression expression;

	private DataType datatype;

	public RSAResourceFacade(OpaqueExpression expression, DataType datatype) {
		this.expression = expression;
		this.datatype = datatype;
	}

	public String getText() {
		// If several VSL entries exist, lastIndexOf picks the last one; if there is none, the
		// field shows empty.
		int index = expression.getLanguages().lastIndexOf("VSL");
		return index == -1 ? "" : expression.getBodies().get(index);
	}

	public void setText(String text) {
		int index = expression.getLanguages().lastIndexOf("VSL");
		// Without a VSL entry, the language and the body are appended together, so the new body
		// lands at the same index as "VSL".
		if(index == -1) {
			expression.getLanguages().add("VSL");
			expression.getBodies().add(text);
		}
		else
			expression.getBodies().set(index, text);
	}

	public DataType getExpectedType() {
		return datatype;
	}
}
