// Stand-in for the VSL editor dialog: one text field with Ctrl+Space completion of variable and
// observation names; OK writes the text back only when the VSL parser accepts it.
package com.cea.nfp.popup.actions;

import com.cea.nfp.parsers.modelgenerator.IModelFacade;
import com.cea.nfp.parsers.modelgenerator.VSLFullParser;
import com.cea.nfp.parsers.modelgenerator.VSLResourceFacade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.uml2.uml.NamedElement;

import VSL.Variable;

public class VSLLabelEditorDialog extends Dialog {

	private final VSLResourceFacade resource;
	private final IModelFacade model;
	private Text text;
	private Label error;

	public VSLLabelEditorDialog(Shell parent, VSLResourceFacade resource, IModelFacade model) {
		super(parent);
		this.resource = resource;
		this.model = model;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		text = new Text(area, SWT.BORDER);
		text.setLayoutData(new GridData(400, SWT.DEFAULT));
		text.setText(resource.getText());
		error = new Label(area, SWT.NONE);
		error.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new ContentProposalAdapter(text, new TextContentAdapter(), (contents, position) -> {
			String word = contents.substring(0, position).replaceAll("(?s).*?([\\w.:]*)$", "$1");
			String base = word.substring(0, word.lastIndexOf('.') + 1);
			Collection<String> names = new LinkedHashSet<String>();
			for (Variable variable : model.getVariablesStartWith(word))
				names.add(base + variable.getName());
			Collection<? extends NamedElement> observations = model.getObservationsStartWith(word);
			for (NamedElement observation : observations == null ? new ArrayList<NamedElement>() : observations)
				names.add(observation.getName());
			ArrayList<IContentProposal> proposals = new ArrayList<IContentProposal>();
			for (String name : names)
				if (name.startsWith(word))
					proposals.add(new ContentProposal(name.substring(word.length()), name, null));
			return proposals.toArray(new IContentProposal[0]);
		}, KeyStroke.getInstance(SWT.CTRL, ' '), null);
		return area;
	}

	@Override
	protected void okPressed() {
		try {
			VSLFullParser.parse(text.getText(), resource.getExpectedType(), model);
		}
		catch (Exception e) {
			error.setText(String.valueOf(e.getMessage()));
			return;
		}
		resource.setText(text.getText());
		super.okPressed();
	}
}
