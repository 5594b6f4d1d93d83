/*
 * Collects the Observation elements owned, at any depth, by one UML model. Two caches, one
 * grouping observations by name and one flat list in model order, are filled together on the first
 * call to getObservationsByName or getObservations and then kept, so later changes to the model
 * are not reflected. Prefix lookups skip the caches and query the EMF index over the model's own
 * resource instead.
 */
package com.galtador.nfp.rsa.facade;

import com.ibm.xtools.emf.index.search.IIndexSearchManager;
import com.ibm.xtools.emf.index.search.IndexContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Observation;
import org.eclipse.uml2.uml.UMLPackage;

public class ObservationCollection {

	/**
	 * Null until init runs; getObservationsByName tests this field to decide whether the caches
	 * still need building.
	 */
	protected HashMap<String, ArrayList<Observation>> observations = null;
	
	protected ArrayList<Observation> flatObservation = null;
	
	private Model model;
	
	public  ObservationCollection(Model model) {
		this.model = model;
	}

	private void init() {
		flatObservation = new ArrayList<Observation>();
		observations = new HashMap<String, ArrayList<Observation>>();
		EList allOwnedElements = model.allOwnedElements();
		
		for (Object object : allOwnedElements) {
			if(! (object instanceof Observation))
				continue;
			Observation observation = (Observation) object;
			String name = observation.getName();
			
			// Observations that share a name go into one list in model order, and a null name is
			// grouped too, since HashMap accepts a null key.
			if(! observations.containsKey(name)) {
				observations.put(name, new ArrayList<Observation>());
			}
			observations.get(name).add(observation);
			flatObservation.add(observation);
		}
	}

	ArrayList<Observation> getObservationsByName(String name) {
		if(observations == null)
			init();
		// An unknown name yields a fresh empty list rather than null, while a known name returns
		// the cached list itself.
		if(observations.containsKey(name))
			return observations.get(name);
		else 
			return new ArrayList<Observation>();
	}

	ArrayList<Observation> getObservationsStartWith(String prefix) {
		ResourceSet resourceSet = model.eResource().getResourceSet();
    	ArrayList<Resource> resources = new ArrayList<Resource>();
        resources.add(model.eResource());
    	IndexContext indexContext = new IndexContext(resourceSet, resources);
    	indexContext.getOptions().put("RESOLVE_PROXIES", Boolean.TRUE);
    	
    	Collection oes = null;
        try {
        	// Observations whose name matches the prefix followed by a wildcard are returned, e.g.
        	// prefix "Lat" becomes the pattern "Lat*".
        	oes = IIndexSearchManager.INSTANCE.findEObjects(indexContext, 
	        		prefix + "*", 
	        		false, 		// case sensitive false
	        		null,		// Collection of names 
	        		UMLPackage.eINSTANCE.getObservation(), 	 	// type filter
	        		new NullProgressMonitor() 
			);
        	return new ArrayList<Observation>(oes);
        }
        catch (Exception e) {
        }

        // Reached only when the index search throws, so callers get null here rather than an empty
        // list.
        return null;
	}

	ArrayList<Observation> getObservations() {
		if(flatObservation == null)
			init();
		return flatObservation;
	}

}
