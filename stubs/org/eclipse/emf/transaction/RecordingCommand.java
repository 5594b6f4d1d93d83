// Stand-in for EMF Transaction's RecordingCommand: the changes that doExecute makes in the
// domain's resource set are recorded by EMF's ChangeRecorder, so undo and redo replay them.
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;

public abstract class RecordingCommand extends AbstractCommand {

	private final TransactionalEditingDomain domain;

	private ChangeDescription change;

	public RecordingCommand(TransactionalEditingDomain domain) {
		this.domain = domain;
	}

	protected abstract void doExecute();

	@Override
	protected boolean prepare() {
		return true;
	}

	public void execute() {
		ChangeRecorder recorder = new ChangeRecorder(domain.getResourceSet());
		try {
			doExecute();
		}
		finally {
			change = recorder.endRecording();
			recorder.dispose();
		}
	}

	@Override
	public void undo() {
		change.applyAndReverse();
	}

	public void redo() {
		change.applyAndReverse();
	}
}
