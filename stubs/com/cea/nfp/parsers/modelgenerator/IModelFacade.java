// Stand-in for the VSL parser's API: what the parser and the editor dialog ask of the model.
package com.cea.nfp.parsers.modelgenerator;

import java.util.List;

import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.Observation;
import org.eclipse.uml2.uml.Property;

import VSL.Variable;

public interface IModelFacade {

	DataType typeof(Property property);

	List<Variable> getVariablesByName(String namespace, String name);

	List<Variable> getVariablesStartWith(String prefix);

	List<Observation> getObservationsByName(String name);

	List<Observation> getObservationsStartWith(String prefix);
}
