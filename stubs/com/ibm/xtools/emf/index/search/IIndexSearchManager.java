// Stand-in for the RSA model index search: walks the context's resources instead of an index.
package com.ibm.xtools.emf.index.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

public class IIndexSearchManager {

	public static final IIndexSearchManager INSTANCE = new IIndexSearchManager();

	/**
	 * The objects of the given type with a non-derived String attribute matching the pattern,
	 * ignoring case, where '*' matches any run of characters.
	 */
	public Collection findEObjects(IndexContext context, String pattern, boolean caseSensitive,
			Collection features, EClass type, IProgressMonitor monitor) {
		Pattern regex = Pattern.compile(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"),
				Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		ArrayList<EObject> result = new ArrayList<EObject>();
		for (Resource resource : context.resources) {
			TreeIterator<EObject> contents = resource.getAllContents();
			while (contents.hasNext()) {
				EObject object = contents.next();
				if (type.isInstance(object) && (pattern.equals("*") || matches(object, regex))) {
					result.add(object);
				}
			}
		}
		return result;
	}

	private boolean matches(EObject object, Pattern regex) {
		for (EAttribute attribute : object.eClass().getEAllAttributes()) {
			if (attribute.isDerived() || attribute.getEAttributeType().getInstanceClass() != String.class)
				continue;
			Object value = object.eGet(attribute);
			for (Object text : value instanceof List ? (List<?>) value : Collections.singletonList(value)) {
				if (text != null && regex.matcher((String) text).matches())
					return true;
			}
		}
		return false;
	}
}
