package com.galtador.nfp.rsa.facade;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Stereotype;

public class Util {

	/**
	 * A new instance of the class that types the property in the element's stereotype application.
	 */
	public static DynamicEObjectImpl createInstance(Element element, Stereotype stereotype, String propertyName) {
		EClass type = (EClass) element.getStereotypeApplication(stereotype).eClass()
				.getEStructuralFeature(propertyName).getEType();
		return (DynamicEObjectImpl) EcoreUtil.create(type);
	}
}
