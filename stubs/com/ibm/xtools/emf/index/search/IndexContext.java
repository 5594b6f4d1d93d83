// Stand-in for the RSA model index: the resources that a search looks through, and its options.
package com.ibm.xtools.emf.index.search;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

public class IndexContext {

	final Collection<Resource> resources;

	private final Map<Object, Object> options = new HashMap<Object, Object>();

	public IndexContext(ResourceSet resourceSet, Collection<Resource> resources) {
		this.resources = resources;
	}

	public Map<Object, Object> getOptions() {
		return options;
	}
}
