/*
 * Builds one shared UML fixture and runs one handler on it. build creates an NFP profile and a
 * model M that applies it, then stores the elements the handlers act on in the public static
 * fields, so it has to run before any of those fields is read. Each call adds a new resource to
 * the modeler's resource set and reassigns all seven fields, which gives each test's @Before a
 * fresh model.
 */
package com.galtador.nfp.rsa.example;

import com.galtador.nfp.rsa.model.RSAModel;
import com.ibm.xtools.modeler.ui.UMLModeler;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.Enumeration;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.LiteralReal;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.PrimitiveType;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Slot;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.resource.UMLResource;

/**
 * Plays the host's part: builds a small model in the modeler's resource set, then calls the
 * RSAModel handler for the kind given as argument (constraint, slot, property or tagged) and
 * prints what the model holds there after the dialog closes.
 */
public class Example {

	/**
	 * These stay null until build runs, and main and both test classes read them directly.
	 */
	public static Model model;
	public static Class clazz;
	public static Constraint constraint;
	public static Property real;
	public static Property var;
	public static Slot slot;
	public static Stereotype tagged;

	public static void build() {
		ResourceSet resourceSet = UMLModeler.getEditingDomain().getResourceSet();
		// The UML metamodel supplies the Property and Class metaclasses that the stereotypes
		// extend, and get(0) takes the loaded resource's first root as its Model.
		Model metamodel = (Model) resourceSet.getResource(URI.createURI(UMLResource.UML_METAMODEL_URI), true).getContents().get(0);
		Model library = (Model) resourceSet.getResource(URI.createURI(UMLResource.UML_PRIMITIVE_TYPES_LIBRARY_URI), true).getContents().get(0);
		// Profile and model share this resource, so the model's resource set also reaches the
		// profile's DataTypes and both loaded libraries.
		Resource resource = resourceSet.createResource(URI.createURI("example.uml"));

		Profile profile = UMLFactory.eINSTANCE.createProfile();
		profile.setName("NFP");
		resource.getContents().add(profile);
		Class propertyMetaclass = (Class) metamodel.getOwnedType("Property");
		Class classMetaclass = (Class) metamodel.getOwnedType("Class");
		profile.createMetaclassReference(propertyMetaclass);
		profile.createMetaclassReference(classMetaclass);
		Enumeration direction = profile.createOwnedEnumeration("Direction");
		direction.createOwnedLiteral("in");
		direction.createOwnedLiteral("out");
		direction.createOwnedLiteral("inout");
		Stereotype varStereotype = profile.createOwnedStereotype("Var", false);
		varStereotype.createExtension(propertyMetaclass, false);
		varStereotype.createOwnedAttribute("dir", direction);
		// NFP_Value holds one String named value; the single and list tags own instances of it,
		// which are read and written through that feature.
		Class value = profile.createOwnedClass("NFP_Value", false);
		value.createOwnedAttribute("value", library.getOwnedType("String"));
		tagged = profile.createOwnedStereotype("Tagged", false);
		tagged.createExtension(classMetaclass, false);
		tagged.createOwnedAttribute("single", value).setAggregation(AggregationKind.COMPOSITE_LITERAL);
		// An upper bound of -1 means unlimited, so list is a many-valued tag of NFP_Value
		// instances.
		tagged.createOwnedAttribute("list", value, 0, -1).setAggregation(AggregationKind.COMPOSITE_LITERAL);
		tagged.createOwnedAttribute("count", library.getOwnedType("Integer"));
		DataType duration = (DataType) profile.createOwnedType("NFP_Duration", UMLPackage.eINSTANCE.getDataType());
		duration.createOwnedAttribute("value", library.getOwnedType("String"));
		tagged.createOwnedAttribute("duration", duration).setAggregation(AggregationKind.COMPOSITE_LITERAL);
		tagged.createOwnedAttribute("kind", direction);
		tagged.createOwnedAttribute("notes", library.getOwnedType("String"), 0, -1);
		// applyProfile needs a defined profile, so define comes after every stereotype and
		// attribute and before the model applies the profile.
		profile.define();

		model = UMLFactory.eINSTANCE.createModel();
		model.setName("M");
		resource.getContents().add(model);
		model.applyProfile(profile);
		// Properties r and v are typed by these local types, and VSLFullParser checks literals
		// against their names.
		for (String name : new String[] { "Integer", "Real", "Boolean", "String" })
			model.createOwnedPrimitiveType(name);
		clazz = model.createOwnedClass("C", false);
		clazz.applyStereotype(tagged);
		constraint = clazz.createOwnedRule("k");
		real = clazz.createOwnedAttribute("r", model.getOwnedType("Real"));
		var = clazz.createOwnedAttribute("v", model.getOwnedType("Integer"));
		var.applyStereotype(varStereotype);
		var.setValue(varStereotype, "dir", direction.getOwnedLiteral("in"));
		InstanceSpecification instance = (InstanceSpecification) model.createPackagedElement("i", UMLPackage.eINSTANCE.getInstanceSpecification());
		instance.getClassifiers().add(clazz);
		slot = instance.createSlot();
		// The instance of C holds r's value as a LiteralReal 2.5, which the slot handler shows as
		// text.
		slot.setDefiningFeature(real);
		((LiteralReal) slot.createValue(null, null, UMLPackage.eINSTANCE.getLiteralReal())).setValue(2.5);
	}

	public static void main(String[] args) {
		build();
		RSAModel host = RSAModel.instance();
		// Without an argument the switch gets "", which falls to the usage line instead of
		// indexing an empty array.
		switch (args.length == 0 ? "" : args[0]) {
		case "constraint" -> {
			host.handleConstraint(constraint);
			System.out.println(constraint.getSpecification().stringValue());
		}
		case "slot" -> {
			host.handleSlot(slot);
			System.out.println(slot.getValues().get(0).stringValue());
		}
		case "property" -> {
			host.handleProperty(real);
			System.out.println(real.getDefault());
		}
		case "tagged" -> {
			// A null index edits the tag as one value; for the many-valued list tag the tests pass
			// the entry's index instead.
			host.HandleStereotypeProperty(clazz, tagged, tagged.getOwnedAttribute("single", null), null);
			// single holds a dynamic instance of NFP_Value's Ecore class, so its text is read
			// through the value feature by name.
			EObject single = (EObject) clazz.getValue(tagged, "single");
			System.out.println(single.eGet(single.eClass().getEStructuralFeature("value")));
		}
		default -> System.out.println("usage: constraint | slot | property | tagged");
		}
	}
}
