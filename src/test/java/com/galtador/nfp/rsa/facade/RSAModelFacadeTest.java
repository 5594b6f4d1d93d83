/*
 * Checks that RSAModelFacade finds variables declared in each place where the model keeps VSL
 * text, with their direction, type and namespace, and that it finds observations by name and by
 * prefix. The @Before fixture rebuilds the Example model, writes declarations into the
 * constraint's specification, r's default, v's default and the single tag's NFP_Value, and adds a
 * time observation. It then creates the facade on the constraint.
 */
package com.galtador.nfp.rsa.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import VSL.Variable;
import VSL.VariableDirectionKind;

import com.galtador.nfp.rsa.example.Example;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.LiteralInteger;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLPackage;
import org.junit.Before;
import org.junit.Test;

public class RSAModelFacadeTest {

	private RSAModelFacade facade;

	@Before
	public void build() {
		Example.build();
		OpaqueExpression body = (OpaqueExpression) Example.constraint.createSpecification(null, null, UMLPackage.eINSTANCE.getOpaqueExpression());
		body.getLanguages().add("VSL");
		// Three declarations in dir$name:Type form: a is in and Integer, b is out, c is inout.
		body.getBodies().add("in$a:Integer out$b:Real inout$c:Real");
		// d has no direction prefix and e's type comes after a space; the test expects d as inout,
		// e as in, and no variable from the quoted "$".
		Example.real.setDefault("r < 1 ? $d:Real : in$e: Real + \"$\"");
		// The text 5 is expected back as v's LiteralInteger init expression.
		Example.var.setDefault("5");
		EObject single = Util.createInstance(Example.clazz, Example.tagged, "single");
		single.eSet(single.eClass().getEStructuralFeature("value"), "out$t:Integer");
		Example.clazz.setValue(Example.tagged, "single", single);
		Example.model.createPackagedElement("obs1", UMLPackage.eINSTANCE.getTimeObservation());
		// A Constraint is not a Namespace, so getContextFromElement climbs to its owner C and the
		// context is M::C, as the test's "M::C" lookups expect.
		facade = new RSAModelFacade(Example.model, Example.constraint);
	}

	/**
	 * Returns the first match, and fails with the missing name when nothing is found.
	 */
	private Variable variable(String namespace, String name) {
		ArrayList<Variable> found = facade.getVariablesByName(namespace, name);
		assertTrue(name + " not found", found.size() > 0);
		return found.get(0);
	}

	@Test
	public void variablesFromEverySourceWithTheirDirection() {
		OpaqueExpression odd = (OpaqueExpression) Example.clazz.createOwnedRule("odd").createSpecification(null, null, UMLPackage.eINSTANCE.getOpaqueExpression());
		odd.getBodies().add("in$z:Real");
		// Here the VSL language sits at index 1 with no body at that index, and z is absent from
		// the expected names below.
		odd.getLanguages().addAll(List.of("OCL", "VSL"));
		// w is typed by class C, not a DataType, but carries Var with dir in and is still expected
		// as an in variable.
		Property w = Example.clazz.createOwnedAttribute("w", Example.clazz);
		Stereotype var = Example.var.getAppliedStereotypes().get(0);
		w.applyStereotype(var);
		w.setValue(var, "dir", Example.var.getValue(var, "dir"));
		((List<Object>) Example.clazz.getValue(Example.tagged, "notes")).add("$n:Real");
		assertEquals(VariableDirectionKind.IN_LITERAL, variable(null, "a").getDirection());
		assertEquals("Integer", variable(null, "a").getDatatype().getName());
		assertEquals(VariableDirectionKind.OUT_LITERAL, variable("M::C", "b").getDirection());
		assertEquals(VariableDirectionKind.INOUT_LITERAL, variable(null, "c").getDirection());
		assertEquals(VariableDirectionKind.INOUT_LITERAL, variable(null, "d").getDirection());
		assertEquals(VariableDirectionKind.IN_LITERAL, variable(null, "e").getDirection());
		assertEquals(VariableDirectionKind.IN_LITERAL, variable(null, "w").getDirection());
		assertEquals(VariableDirectionKind.IN_LITERAL, variable(null, "v").getDirection());
		assertEquals(5, ((LiteralInteger) variable(null, "v").getInitExpression()).getValue());
		assertEquals(VariableDirectionKind.OUT_LITERAL, variable(null, "t").getDirection());
		// distinct drops names reported by more than one source, and sorted makes the check
		// independent of discovery order.
		List<String> names = facade.getVariablesStartWith("M::C.").stream().map(Variable::getName).distinct().sorted().collect(Collectors.toList());
		assertEquals(List.of("a", "b", "c", "d", "e", "t", "v", "w"), names);
		// A namespace with no declarations gives an empty list, not null.
		assertEquals(List.of(), facade.getVariablesByName("M::Other", "a"));
	}

	@Test
	public void observationsByNameAndPrefix() {
		assertEquals(1, facade.getObservationsByName("obs1").size());
		// "OB" is expected to find obs1, so prefix matching ignores case.
		assertEquals(facade.getObservationsByName("obs1"), facade.getObservationsStartWith("OB"));
		assertEquals(List.of(), facade.getObservationsStartWith("x"));
	}
}
