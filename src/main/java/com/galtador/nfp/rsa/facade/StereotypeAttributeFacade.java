/*
 * Edits the text held by an instance inside a tagged value. Both getText and setText look up the
 * value feature by name on the object's own Ecore class on every call, so one facade serves
 * NFP_Value and NFP_Duration alike.
 */
package com.galtador.nfp.rsa.facade;

import com.cea.nfp.parsers.modelgenerator.VSLResourceFacade;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.DataType;

/**
 * The "value" feature of an instance held in a tagged value.
 */
public class StereotypeAttributeFacade implements VSLResourceFacade {

	private EObject value;

	private DataType datatype;

	public StereotypeAttributeFacade(EObject value, DataType datatype) {
		this.value = value;
		this.datatype = datatype;
	}

	public String getText() {
		Object text = value.eGet(feature());
		// A value feature that was never set shows an empty field.
		return text == null ? "" : text.toString();
	}

	public void setText(String text) {
		value.eSet(feature(), text);
	}

	public DataType getExpectedType() {
		return datatype;
	}

	private EStructuralFeature feature() {
		return value.eClass().getEStructuralFeature("value");
	}
}
