// Stand-in for the RSA modeler's API: one shared editing domain over a resource set set up for UML.
package com.ibm.xtools.modeler.ui;

import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.uml2.uml.resources.util.UMLResourcesUtil;

public class UMLModeler {

	private static TransactionalEditingDomain domain = null;

	public static TransactionalEditingDomain getEditingDomain() {
		if(domain == null) {
			domain = new TransactionalEditingDomain(UMLResourcesUtil.init(new ResourceSetImpl()));
		}
		return domain;
	}
}
