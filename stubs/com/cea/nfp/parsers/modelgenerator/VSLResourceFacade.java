// Stand-in for the VSL parser's API: the VSL text that the editor dialog shows and writes back.
package com.cea.nfp.parsers.modelgenerator;

import org.eclipse.uml2.uml.DataType;

public interface VSLResourceFacade {

	String getText();

	void setText(String text);

	DataType getExpectedType();
}
