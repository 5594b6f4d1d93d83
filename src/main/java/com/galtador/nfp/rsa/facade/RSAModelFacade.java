package com.galtador.nfp.rsa.facade;

import VSL.Variable;

import com.cea.nfp.parsers.modelgenerator.IModelFacade;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Namespace;
import org.eclipse.uml2.uml.Observation;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Type;

/**
 * Gives the VSL parser and editor the variables and observations of a model, seen from the
 * current element.
 */
public class RSAModelFacade implements IModelFacade {

	private Model model;

	protected VariablesCollection variables;

	protected ObservationCollection observations;

	public RSAModelFacade(Model model, Element current) {
		this.model = model;
		this.variables = new VariablesCollection(model, this, current);
		this.observations = new ObservationCollection(model);
	}

	public static RSAModelFacade getInstance(Model model, Element current) {
		return new RSAModelFacade(model, current);
	}

	public ArrayList<Variable> getVariablesByName(String namespace, String name) {
		return variables.getVariablesByName(namespace, name);
	}

	public ArrayList<Variable> getVariablesStartWith(String prefix) {
		return variables.getVariablesStartWith(prefix);
	}

	public ArrayList<Observation> getObservationsByName(String name) {
		return observations.getObservationsByName(name);
	}

	public ArrayList<Observation> getObservationsStartWith(String prefix) {
		return observations.getObservationsStartWith(prefix);
	}

	/**
	 * Every property of the model, in model order.
	 */
	public ArrayList<Property> getProperties() {
		ArrayList<Property> result = new ArrayList<Property>();
		for (Object object : model.allOwnedElements()) {
			if(object instanceof Property)
				result.add((Property) object);
		}
		return result;
	}

	/**
	 * The qualified name of the element, or of its nearest owning namespace, and "" when there is
	 * none.
	 */
	public String getContextFromElement(Element element) {
		while(element != null && !(element instanceof Namespace))
			element = element.getOwner();
		String name = element == null ? null : ((Namespace) element).getQualifiedName();
		return name == null ? "" : name;
	}

	/**
	 * The property's DataType, else the first DataType named like its type, else null.
	 */
	public DataType typeof(Property property) {
		Type type = property.getType();
		if(type instanceof DataType)
			return (DataType) type;
		if(type == null)
			return null;
		ArrayList<DataType> types = getDataTypesByName(type.getName());
		return types.isEmpty() ? null : types.get(0);
	}

	/**
	 * The DataTypes of that name in the model's resource set.
	 */
	public ArrayList<DataType> getDataTypesByName(String name) {
		ArrayList<DataType> result = new ArrayList<DataType>();
		Iterator<Notifier> contents = model.eResource().getResourceSet().getAllContents();
		while(contents.hasNext()) {
			Object object = contents.next();
			if(object instanceof DataType && name.equals(((DataType) object).getName()))
				result.add((DataType) object);
		}
		return result;
	}
}
