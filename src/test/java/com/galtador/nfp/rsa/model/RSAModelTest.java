/*
 * Runs RSAModel's handlers end to end against the Example model. The dialogs are blocking JFace
 * dialogs, so each test queues its answers before it calls a handler, and a display timer plays
 * them back while the dialog's event loop runs. Steps are used strictly in queue order, one per
 * dialog opening, and allAnswered fails a test whose expected dialog never appeared. Undo goes
 * through the modeler's command stack, which the handlers are expected to use.
 */
package com.galtador.nfp.rsa.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cea.nfp.popup.actions.VSLLabelEditorDialog;
import com.galtador.nfp.rsa.example.Example;
import com.galtador.nfp.rsa.views.VSLCellEditor;
import com.ibm.xtools.modeler.ui.UMLModeler;

import java.util.ArrayDeque;
import java.util.List;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.LiteralBoolean;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Slot;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.ValueSpecification;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the real dialogs as a user does: each queued step waits for an open dialog of its kind,
 * types its text into the text field (when given) and presses its button.
 */
public class RSAModelTest {

	/**
	 * Each step is {dialog class, text or null, button label}, and the queue is shared across
	 * tests.
	 */
	private static final ArrayDeque<Object[]> steps = new ArrayDeque<Object[]>();

	private final RSAModel host = RSAModel.instance();

	private final CommandStack stack = UMLModeler.getEditingDomain().getCommandStack();

	@Before
	public void build() {
		// Clearing the queue stops steps left over from a failed test from answering the next
		// test's dialogs.
		steps.clear();
		Example.build();
	}

	@After
	public void allAnswered() {
		// A leftover step means a dialog of that kind never opened.
		assertTrue("dialogs left unanswered: " + steps.size(), steps.isEmpty());
	}

	private static void answer(Class<?> kind, String text, String button) {
		// Only a step added to an empty queue starts the timer; later steps join the running loop,
		// which reschedules itself while steps remain.
		if(steps.isEmpty()) {
			Display display = Display.getDefault();
			// timerExec runs on the UI thread inside the dialog's event loop, so the widgets can
			// be used directly.
			display.timerExec(100, new Runnable() {
				public void run() {
					Object[] step = steps.peek();
					for (Shell shell : display.getShells()) {
						// A JFace window stores itself as its shell's data, which identifies the
						// dialog kind; only the head step is tried.
						if(step != null && ((Class<?>) step[0]).isInstance(shell.getData()) && shell.isVisible()) {
							steps.poll();
							// A null text keeps what the dialog put in the field, for example the
							// slot's current value.
							if(step[1] != null)
								((Text) find(shell, Text.class, null)).setText((String) step[1]);
							// Firing Selection runs the button's listeners as a click would; if OK
							// is refused, the dialog stays open for the next step.
							find(shell, Button.class, (String) step[2]).notifyListeners(SWT.Selection, null);
							break;
						}
					}
					// Once the queue is empty the timer stops, and the next answer call starts it
					// again.
					if(!steps.isEmpty())
						display.timerExec(100, this);
				}
			});
		}
		steps.add(new Object[] { kind, text, button });
	}

	/**
	 * Depth-first search for the first control of the given kind; a label is only usable with
	 * Button, because the match casts to Button.
	 */
	private static Control find(Composite parent, Class<?> kind, String label) {
		for (Control child : parent.getChildren()) {
			if(kind.isInstance(child) && (label == null || label.equals(((Button) child).getText())))
				return child;
			Control found = child instanceof Composite ? find((Composite) child, kind, label) : null;
			if(found != null)
				return found;
		}
		return null;
	}

	private static void assertVSL(String body, ValueSpecification value) {
		// Comparing against List.of requires exactly one body and one language.
		assertEquals(List.of(body), ((OpaqueExpression) value).getBodies());
		assertEquals(List.of("VSL"), ((OpaqueExpression) value).getLanguages());
	}

	@Test
	public void constraintGetsTypedTextAndRefusedTextKeepsDialogOpen() {
		answer(VSLLabelEditorDialog.class, "unknown", "OK");
		// unknown is refused and the dialog stays open; v is then expected to be accepted as a
		// variable name.
		answer(VSLLabelEditorDialog.class, "v", "OK");
		host.handleConstraint(Example.constraint);
		assertVSL("v", Example.constraint.getSpecification());
	}

	@Test
	public void constraintReplacesOtherSpecificationOnlyWhenConfirmedAndUndoes() {
		// A non-VSL specification already present makes the handler ask before replacing it.
		LiteralBoolean literal = (LiteralBoolean) Example.constraint.createSpecification(null, null, UMLPackage.eINSTANCE.getLiteralBoolean());
		answer(MessageDialog.class, null, "Cancel");
		host.handleConstraint(Example.constraint);
		// After Cancel no editor is expected, and the same LiteralBoolean is expected to stay.
		assertSame(literal, Example.constraint.getSpecification());

		answer(MessageDialog.class, null, "OK");
		answer(VSLLabelEditorDialog.class, "true", "OK");
		host.handleConstraint(Example.constraint);
		assertVSL("true", Example.constraint.getSpecification());
		stack.undo();
		// A single undo is expected to undo both the confirmed replacement and the edit, bringing
		// back the literal.
		assertSame(literal, Example.constraint.getSpecification());
	}

	@Test
	public void slotLiteralBecomesVSLExpression() {
		// With no text typed, the literal 2.5 is expected to be shown as "2.5" and stored as the
		// VSL body.
		answer(VSLLabelEditorDialog.class, null, "OK");
		host.handleSlot(Example.slot);
		assertVSL("2.5", Example.slot.getValues().get(0));
	}

	@Test
	public void slotOfNonDataTypeFeatureShowsError() {
		Slot slot = ((InstanceSpecification) Example.slot.getOwner()).createSlot();
		// This feature is typed by class C, so only an error message is expected and no editor
		// dialog is queued.
		slot.setDefiningFeature(Example.clazz.createOwnedAttribute("c", Example.clazz));
		answer(MessageDialog.class, null, "OK");
		host.handleSlot(slot);
	}

	@Test
	public void propertyDefaultIsTypedText() {
		answer(VSLLabelEditorDialog.class, "2.5", "OK");
		host.handleProperty(Example.real);
		assertVSL("2.5", Example.real.getDefaultValue());
	}

	@Test
	public void propertyOfNonDataTypeKeepsDefault() {
		Property property = Example.clazz.createOwnedAttribute("c", Example.clazz);
		answer(MessageDialog.class, null, "OK");
		host.handleProperty(property);
		// After the error, the default is expected to stay unset.
		assertEquals(null, property.getDefaultValue());
	}

	private Property tag(String name) {
		return Example.tagged.getOwnedAttribute(name, null);
	}

	private Object tagged(String name) {
		return Example.clazz.getValue(Example.tagged, name);
	}

	private static Object value(Object instance) {
		EObject object = (EObject) instance;
		return object.eGet(object.eClass().getEStructuralFeature("value"));
	}

	@Test
	public void stereotypePropertiesAreSet() {
		answer(VSLLabelEditorDialog.class, "\"single\"", "OK");
		host.HandleStereotypeProperty(Example.clazz, Example.tagged, tag("single"), null);
		// The quotes are stored as typed: value holds "\"single\"", not the string the parser
		// would read out of it.
		assertEquals("\"single\"", value(tagged("single")));

		answer(VSLLabelEditorDialog.class, "42", "OK");
		host.HandleStereotypeProperty(Example.clazz, Example.tagged, tag("count"), null);
		// count is an Integer tag, so the text 42 is expected back as the number 42.
		assertEquals(42, tagged("count"));

		answer(VSLLabelEditorDialog.class, "\"5 ms\"", "OK");
		host.HandleStereotypeProperty(Example.clazz, Example.tagged, tag("duration"), null);
		assertEquals("\"5 ms\"", value(tagged("duration")));

		answer(VSLLabelEditorDialog.class, "out", "OK");
		host.HandleStereotypeProperty(Example.clazz, Example.tagged, tag("kind"), null);
		// kind is an enumeration tag, so out is expected to become the Direction literal of that
		// name.
		assertEquals("out", ((NamedElement) tagged("kind")).getName());

		host.addArrayEntry(Example.clazz, Example.tagged, tag("list"));
		host.addArrayEntry(Example.clazz, Example.tagged, tag("list"));
		answer(VSLLabelEditorDialog.class, "\"second\"", "OK");
		// Two added entries give indices 0 and 1, and index 1 edits only the second NFP_Value.
		host.HandleStereotypeProperty(Example.clazz, Example.tagged, tag("list"), 1);
		assertEquals("\"second\"", value(((EList) tagged("list")).get(1)));
	}

	@Test
	public void arrayEntriesAreAddedAndRemovedWithUndo() {
		// The list is read once and checked after each change, so the handlers are expected to
		// change this same list in place.
		EList list = (EList) tagged("list");
		host.addArrayEntry(Example.clazz, Example.tagged, tag("list"));
		host.addArrayEntry(Example.clazz, Example.tagged, tag("list"));
		Object first = list.get(0);
		host.removeArrayEntry(Example.clazz, Example.tagged, tag("list"), 0);
		assertEquals(1, list.size());
		stack.undo();
		assertEquals(List.of(first, list.get(1)), list);
		// Trace: two adds give 2 entries and the removal leaves 1. The first undo restores first
		// ahead of the other entry, and the second undo takes back the second add, leaving 1.
		stack.undo();
		assertEquals(1, list.size());
	}

	@Test
	public void cellEditorValueIsTypedText() {
		VSLCellEditor editor = new VSLCellEditor(new Shell());
		editor.setUp(Example.clazz, Example.tagged, tag("single"), null);
		answer(VSLLabelEditorDialog.class, "v", "OK");
		// The cell editor's button opens the same dialog, and getValue is read after the dialog
		// has closed.
		find((Composite) editor.getControl(), Button.class, null).notifyListeners(SWT.Selection, null);
		assertEquals("v", editor.getValue());

		editor.setUp(Example.clazz, Example.tagged, tag("count"), null);
		answer(VSLLabelEditorDialog.class, null, "Cancel");
		find((Composite) editor.getControl(), Button.class, null).notifyListeners(SWT.Selection, null);
		// After Cancel the editor is expected to report count's current value 0 rather than text.
		assertEquals(0, editor.getValue());
	}
}
