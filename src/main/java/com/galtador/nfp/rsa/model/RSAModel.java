/*
 * Opens VSL expression editor dialogs for UML constraints, slots, stereotype property values and
 * properties, preparing the model element each dialog edits. Each public handle method runs its
 * internal counterpart inside a RecordingCommand on the UMLModeler editing domain's command stack.
 * Any model change made while preparing or editing is therefore recorded by that command.
 * Preparation finds or creates the target, such as an OpaqueExpression or a stereotype value
 * instance, and asks before replacing non-VSL content. It then pairs a resource facade with an
 * RSAModelFacade and opens VSLLabelEditorDialog in a temporary Shell that is disposed afterwards.
 */
package com.galtador.nfp.rsa.model;

import com.cea.nfp.parsers.modelgenerator.IModelFacade;
import com.cea.nfp.parsers.modelgenerator.VSLResourceFacade;
import com.cea.nfp.popup.actions.VSLLabelEditorDialog;
import com.ibm.xtools.modeler.ui.UMLModeler;
import com.galtador.nfp.rsa.facade.PropertyResourceFacade;
import com.galtador.nfp.rsa.facade.RSAModelFacade;
import com.galtador.nfp.rsa.facade.RSAResourceFacade;
import com.galtador.nfp.rsa.facade.StereotypeAttributeFacade;
import com.galtador.nfp.rsa.facade.StereotypePrimitiveTypeFacade;
import com.galtador.nfp.rsa.facade.Util;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Enumeration;
import org.eclipse.uml2.uml.LiteralSpecification;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.PrimitiveType;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Slot;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.ValueSpecification;

public class RSAModel {
	
	private RSAModel(){
		
	}
	/**
	 * Stays null until the first instance() call, which stores the one object that later calls
	 * return.
	 */
	private static RSAModel self = null;
	
	
	public static RSAModel instance(){
		if(self==null){
			self = new RSAModel();
		}
		return self;
	}


	/**
	 * The RSAModelFacade gets the expression's model and its container as context, so the
	 * expression must already be owned by an Element such as a constraint or slot, or the cast
	 * throws ClassCastException.
	 */
	public void openEditor(OpaqueExpression opaqueExpression, DataType datatype){
		Shell shell = new Shell();
		RSAResourceFacade vslfacade = new RSAResourceFacade(opaqueExpression,datatype);
		RSAModelFacade facade = RSAModelFacade.getInstance(opaqueExpression.getModel(),(Element)opaqueExpression.eContainer());

		VSLLabelEditorDialog pled = new VSLLabelEditorDialog(shell, vslfacade,facade);
		pled.open();
		shell.dispose();
	}
	


	
	public void handleConstraint(Constraint constraint) {
		try{
            TransactionalEditingDomain editDomain = UMLModeler.getEditingDomain();
            // The anonymous command captures the argument, and the change made in doExecute is
            // executed through the stack rather than applied directly.
            editDomain.getCommandStack().execute(new RecordingCommand(editDomain) {
                   @Override
				protected void doExecute() {
						internalHandleConstraint(constraint);
                   }
             });
        }catch(IllegalStateException e){
        	System.out.println("The operation was interrupted");
        }
	}

	/**
	 * Picks the expression to edit: a missing specification gets a new OpaqueExpression, an
	 * existing OpaqueExpression is reused, and any other kind, for example a literal, is replaced
	 * only after the user confirms; cancelling returns with the constraint unchanged.
	 */
	protected void internalHandleConstraint(Constraint constraint) {
		Shell shell = new Shell();
		ValueSpecification specification =  constraint.getSpecification();
		OpaqueExpression expression  = null;
		if(specification==null){
			expression = UMLFactory.eINSTANCE.createOpaqueExpression();
			constraint.setSpecification(expression);
		}
		else{
			if(specification instanceof OpaqueExpression){
				expression = (OpaqueExpression)specification;
			}
			else
			{
				boolean openConfirm = MessageDialog.openConfirm(shell, "VSL Edition", "Another specification that is not VSL does exist for this constraint, do you want to replace it?");
				if(!openConfirm){
					shell.dispose();
					return;
				}
				else
				{
					expression = UMLFactory.eINSTANCE.createOpaqueExpression();
					constraint.setSpecification(expression);
				}
			}
		}
		// This DataType is created here and not stored in the model by this method; only its name
		// "Boolean" tells the editor the expected result type of the constraint.
		DataType datatype= UMLFactory.eINSTANCE.createDataType();
		datatype.setName("Boolean");
		// The confirmation shell is disposed before openEditor, which creates its own shell for
		// the dialog.
		shell.dispose();
		openEditor(expression, datatype);
	}






	public void handleSlot(Slot slot) {
		try{
            TransactionalEditingDomain editDomain = UMLModeler.getEditingDomain();
            editDomain.getCommandStack().execute(new RecordingCommand(editDomain) {
                   @Override
				protected void doExecute() {
						internalHandleSlot(slot);
                   }
             });
        }catch(IllegalStateException e){
        	System.out.println("The operation was interrupted");
        }
	}

	
	/**
	 * Resolves the slot's expected type from its defining feature, then normalizes the slot's
	 * values to a single OpaqueExpression before opening the editor.
	 */
	protected void internalHandleSlot(Slot slot) {
		Shell shell = new Shell();
		DataType datatype = null;
		OpaqueExpression opaqueExpression = null;
		// PrimitiveType is a subtype of DataType, so both branches accept it. The type is checked
		// before the slot values are touched, so this error path leaves them as they were.
		Type type = slot.getDefiningFeature().getType();
		if(type instanceof PrimitiveType){
			datatype = (PrimitiveType)type;
		}
		else if(type instanceof DataType){
			datatype = (DataType)type;			
		}
		else{
			MessageDialog.openError(shell, "VSL Editor Error","the definingFeature of this slot does not have a correct type: Only a Datatype or a PrimitiveType is allowed");	
			shell.dispose();
			return;
		}
		// values is the slot's live list, so the clear and add calls below change the slot
		// directly.
		EList values = slot.getValues();
		if(values.size()==0){
			opaqueExpression = UMLFactory.eINSTANCE.createOpaqueExpression();
			slot.getValues().add(opaqueExpression);
		}
		else
		if(values.size()==1){
			if(values.get(0) instanceof OpaqueExpression){
				opaqueExpression = (OpaqueExpression)values.get(0);	
			}
			else if(values.get(0) instanceof LiteralSpecification){
				// turn the literal value into a VSL opaque expression
				LiteralSpecification val = (LiteralSpecification)values.get(0);
				// A null string value becomes an empty body; for example a literal whose
				// stringValue is "5" yields body "5" with language "VSL".
				String stringValue = val.stringValue();
				stringValue=stringValue==null?"":stringValue;
				opaqueExpression = UMLFactory.eINSTANCE.createOpaqueExpression();
				opaqueExpression.getBodies().add(stringValue);
				opaqueExpression.getLanguages().add("VSL");
				// Clearing first leaves the new expression as the slot's only value.
				slot.getValues().clear();
				slot.getValues().add(opaqueExpression);
			}
			else{
				boolean openConfirm = MessageDialog.openConfirm(shell, "VSL Edition", "Another specification that is not VSL does exist for this slot, do you want to replace it?");
				if(!openConfirm){
					shell.dispose();
					return;
				}
				// Runs only after confirmation, so cancelling keeps the original non-VSL value.
				values.clear();
				opaqueExpression = UMLFactory.eINSTANCE.createOpaqueExpression();
				values.add(opaqueExpression);
			}
		}
		else
		if(values.size()>1){
			// With two or more values the user is always asked, even when every value is an
			// OpaqueExpression; confirming replaces them all with one new expression.
			boolean openConfirm = MessageDialog.openConfirm(shell, "VSL Edition", "Another specifications that is not VSL does exist for this slot, do you want to replace it?");
			if(!openConfirm){
				shell.dispose();
				return;
			}
			values.clear();
			opaqueExpression = UMLFactory.eINSTANCE.createOpaqueExpression();
			values.add(opaqueExpression);
		}
		shell.dispose();
		openEditor(opaqueExpression,datatype);
	}
	



	/**
	 * The editor target depends on the property. A single-valued property typed by a Class, or by
	 * a DataType that is neither a PrimitiveType nor an Enumeration, gets an instance, which is
	 * created and stored first if the value is null. A PrimitiveType or Enumeration property is
	 * edited through the element, stereotype and property. A list value is edited at the given
	 * index, and a null entry there is filled first. In any other case vslfacade stays null.
	 */
	public void internalHandleStereotypeProperty(Element element,Stereotype stereotype,Property property,Integer index){
		
		Object value = element.getValue(stereotype, property.getName());
		VSLResourceFacade vslfacade = null;
		RSAModelFacade facade = new RSAModelFacade(element.getModel(),element);

		// && binds tighter than ||, so this reads (Class or non-primitive, non-enumeration
		// DataType) and single-valued; for example a single-valued property typed by a Class takes
		// this branch, while the same property multivalued falls to the else branch.
		if((property.getType() instanceof org.eclipse.uml2.uml.Class || property.getType() instanceof DataType && !(property.getType() instanceof PrimitiveType || property.getType() instanceof Enumeration)) && !property.isMultivalued()){
			if(value==null){
				DynamicEObjectImpl object = Util.createInstance(element, stereotype, property.getName());
				element.setValue(stereotype,property.getName(),object);
				value = object;
			}
			// The facade edits the stored instance itself, so the dialog's changes land in the
			// stereotype value.
			vslfacade = new StereotypeAttributeFacade((EObject)value,facade.typeof(property));
		}
		else{
			// This test ignores multiplicity, so a multivalued PrimitiveType or Enumeration
			// property is also edited here and index is not used.
			if(property.getType() instanceof PrimitiveType || property.getType() instanceof Enumeration){
				vslfacade= new StereotypePrimitiveTypeFacade(element,stereotype,property);	
			}
			else if(value instanceof EList){
				EList eList = (EList)value;
				Object object = eList.get(index);
				if(object==null){
					object = Util.createInstance(element, stereotype, property.getName());
					// Writing the new instance back means the next opening of this entry finds the
					// same object.
					eList.set(index, object);
				}
				value = object;
				vslfacade = new StereotypeAttributeFacade((EObject)value,facade.typeof(property));
			}
		}
		Shell shell = new Shell();
		VSLLabelEditorDialog pled = new VSLLabelEditorDialog(shell, vslfacade,facade);
		pled.open();
		shell.dispose();
	}

	public void HandleStereotypeProperty(Element element,Stereotype stereotype,Property property,Integer index) {
		try{
            TransactionalEditingDomain editDomain = UMLModeler.getEditingDomain();
            editDomain.getCommandStack().execute(new RecordingCommand(editDomain) {
                   @Override
				protected void doExecute() {
						internalHandleStereotypeProperty(element, stereotype, property, index);
                   }
             });
        }catch(IllegalStateException e){
        	System.out.println("The operation was interrupted");
        }
	}
	
	/**
	 * The stereotype value must be an EList; a fresh instance from Util.createInstance is appended
	 * at its end inside a recorded command.
	 */
	public void addArrayEntry(final Element element, final Stereotype stereotype, final Property property) {
		try{
            TransactionalEditingDomain editDomain = UMLModeler.getEditingDomain();
            editDomain.getCommandStack().execute(new RecordingCommand(editDomain) {
                   @Override
				protected void doExecute() {
					EList lst = (EList)element.getValue(stereotype, property.getName());
					DynamicEObjectImpl instance = Util.createInstance(element, stereotype, property.getName());
					lst.add(instance);
                   }
             });
        }catch(IllegalStateException e){
        	System.out.println("The operation was interrupted");
        }
	}
	
	/**
	 * index must lie within the current list, or remove throws inside the command.
	 */
	public void removeArrayEntry(final Element element, final Stereotype stereotype, final Property property,final int index) {
		try{
            TransactionalEditingDomain editDomain = UMLModeler.getEditingDomain();
            editDomain.getCommandStack().execute(new RecordingCommand(editDomain) {
                   @Override
				protected void doExecute() {
					EList lst = (EList)element.getValue(stereotype, property.getName());
					lst.remove(index);
                   }
             });
        }catch(IllegalStateException e){
        	System.out.println("The operation was interrupted");
        }
	}


	public void handleProperty(Property property) {
		try{
            TransactionalEditingDomain editDomain = UMLModeler.getEditingDomain();
            editDomain.getCommandStack().execute(new RecordingCommand(editDomain) {
                   @Override
				protected void doExecute() {
						internalHandleproperty(property);
                   }
             });
        }catch(IllegalStateException e){
        	System.out.println("The operation was interrupted");
        }
	}

	/**
	 * typeof returns a DataType, so the instanceof test below fails only when it returns null; the
	 * confirm dialog's answer is ignored and the method returns either way.
	 */
	protected void internalHandleproperty(Property property) {
		Shell shell = new Shell();
		IModelFacade facade = new RSAModelFacade(property.getModel(),property);
		DataType type = facade.typeof(property);
		if(!(type instanceof DataType)){
			MessageDialog.openConfirm(shell, "VSL editor", "the property can not be edited for its type is not a Datatype");
			shell.dispose();
			return;
		}
		// The property and its resolved type go to PropertyResourceFacade, and the same
		// RSAModelFacade serves as the dialog's model facade.
		VSLResourceFacade vslfacade = new PropertyResourceFacade(property, type);
		VSLLabelEditorDialog pled = new VSLLabelEditorDialog(shell, vslfacade,facade);
		pled.open();		
		shell.dispose();
	}

}
