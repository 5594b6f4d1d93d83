// Stand-in for EMF Transaction's editing domain (the host's editing runtime): a plain EMF editing
// domain whose command stack keeps the RecordingCommands for undo and redo.
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;

public class TransactionalEditingDomain extends AdapterFactoryEditingDomain {

	public TransactionalEditingDomain(ResourceSet resourceSet) {
		super(new ComposedAdapterFactory(), new BasicCommandStack(), resourceSet);
	}
}
