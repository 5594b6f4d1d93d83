package com.galtador.nfp.rsa.views;

import com.galtador.nfp.rsa.model.RSAModel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;

/**
 * Cell editor whose button opens the VSL dialog for a stereotype property value. setUp must be
 * called before the button is pressed, and index is used only when the value is a list.
 */
public class VSLCellEditor extends DialogCellEditor {
	
	Element element = null;
	Stereotype stereotype = null;
	Property property = null;
	Integer index = null;
	
	public void setUp(Element element,Stereotype stereotype ,Property property,Integer index) {
		this.element = element;
		this.stereotype= stereotype;
		this.property = property;
		this.index = index;
	}
	 public VSLCellEditor(Composite parent){
			super(parent);
		}
	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		// The dialog edits the model directly. Afterwards, the stored value is read back so the
		// cell shows what the model now holds.
		RSAModel.instance().HandleStereotypeProperty(element,stereotype,property,index);
		Object value = element.getValue(stereotype, property.getName());
		EObject eobject=null;
		if(value instanceof EList){
			EList eList = (EList)value;
			eobject = (EObject)eList.get(index);
		}
		else if(value instanceof EObject){
			eobject = (EObject)value;
		}
		else{
			return value;
		}
		// Returns the instance's "value" feature when its class has one, and an empty string
		// otherwise. A value that is no instance, such as a primitive value or none, is returned
		// as it is.
		EClass clazz = eobject.eClass();
		EStructuralFeature sf = clazz.getEStructuralFeature("value");
		if(sf!=null){
			return eobject.eGet(sf);				
		}
		else{
			return "";
		}
	}
	
	

}
