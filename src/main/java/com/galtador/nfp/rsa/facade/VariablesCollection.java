/*
 * Gathers the VSL variables declared in a UML model and answers lookups on them by plain name,
 * qualified name or prefix. init merges four sources: VSL opaque-expression bodies, default values
 * of the facade's properties, properties stereotyped Var, and string values of stereotype tagged
 * values, where the text sources are scanned for dir$name:Type declarations. The result is a flat
 * list plus a map keyed both by plain name and by context name, dot, name. The lookup methods
 * build this once on their first call, and the current element's context, supplied by the facade,
 * decides which entries a lookup sees.
 */
package com.galtador.nfp.rsa.facade;

import VSL.ExpressionContext;
import VSL.VSLFactory;
import VSL.Variable;
import VSL.VariableDirectionKind;

import com.cea.nfp.parsers.modelgenerator.VSLFullParser;
import com.ibm.xtools.emf.index.search.IIndexSearchManager;
import com.ibm.xtools.emf.index.search.IndexContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.EnumerationLiteral;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.ValueSpecification;

public class VariablesCollection {

	protected Model model = null;
	protected RSAModelFacade facade;

	/**
	 * Null until init runs; the lookup methods test this field, not flatVariables, to decide
	 * whether to build.
	 */
	protected HashMap<String, ArrayList<Variable>> variables = null;

	protected ArrayList<Variable> flatVariables = null;

	/**
	 * Element whose context name qualifies unqualified lookups and filters plain-name matches in
	 * prefix searches.
	 */
	protected Element current;
	
	public VariablesCollection(Model model, RSAModelFacade facade, Element current) {
		this.model = model;
		this.facade = facade;
		this.current = current;
	}

	public void init() {
		variables = new HashMap<String, ArrayList<Variable>>();
		flatVariables = new ArrayList<Variable>();

		flatVariables = this.getVariableFromOpaque();
		flatVariables.addAll(this.getVariablesFromProperty());
		flatVariables.addAll(this.getVariablesFromVarProperty());
		flatVariables.addAll(this.getVariablesFromStereotypeAttribute());
		
		// A variable with a context is indexed twice, e.g. x in context Pump is stored under both
		// "x" and "Pump.x", so plain and qualified lookups return the same objects.
		for (Variable var : flatVariables) {
			String name = var.getName();
			if(! variables.containsKey(name)) {
				variables.put(name, new ArrayList<Variable>());
			}
			variables.get(name).add(var);
			
			ExpressionContext context = var.getContext();
			
			if(context != null) {
				String qName = context.getName() + "." + name;
				if(! variables.containsKey(qName)) 
					variables.put(qName, new ArrayList<Variable>());
				variables.get(qName).add(var);
			}
		}
	}

	private ArrayList<Variable> getVariablesFromVarProperty() {
		ArrayList<Variable> result = new ArrayList<Variable>();
		facade.getProperties();
		
		ArrayList<Resource> ressources = new ArrayList<Resource>();
		ressources.add(model.eResource());
		IndexContext indexContext = new IndexContext(model.eResource().getResourceSet(),
				ressources);
		indexContext.getOptions().put("RESOLVE_PROXIES", Boolean.TRUE);

	
		// Starts as an empty list so that a failing index search leaves nothing to iterate instead
		// of a null collection.
		Collection properties = new ArrayList<Object>();
		try {
			properties = IIndexSearchManager.INSTANCE.findEObjects(indexContext, 
					"*",
					false, null, UMLPackage.eINSTANCE.getProperty(),
					new NullProgressMonitor());
		}
		catch (Exception e) {
		}
		for (Object item : properties) {
			Property property = (Property) item; 
			EList appliedStereotypes = property.getAppliedStereotypes();
			for (Object object : appliedStereotypes) {
				Stereotype s = (Stereotype) object;
				// Only stereotypes named exactly Var count, and each such application produces one
				// variable.
				if(s.getName().equals("Var")) {
					Variable variable = VSLFactory.eINSTANCE.createVariable();
					variable.setName(property.getName());
					EnumerationLiteral value = (EnumerationLiteral) property.getValue(s, "dir");
					// The dir tag selects the direction; a literal other than in, out or inout
					// leaves the direction unset.
					if(value.getName().equals("in")) {
						variable.setDirection(VariableDirectionKind.IN_LITERAL);
					}
					else if(value.getName().equals("out")) {
						variable.setDirection(VariableDirectionKind.OUT_LITERAL);
					}
					else if(value.getName().equals("inout")) {
						variable.setDirection(VariableDirectionKind.INOUT_LITERAL);
					}
					String ctxName = facade.getContextFromElement(property);
					ExpressionContext ctx = VSLFactory.eINSTANCE.createExpressionContext();
					ctx.setName(ctxName);
					variable.setContext(ctx);
					
					DataType type = facade.typeof(property);
					variable.setDatatype(type);
					variable.setType(type);
					variable.setDataTypeName(type == null ? null : type.getName());
					String vslValue = property.getDefault();
					// The default text is parsed as a VSL expression against the property's type,
					// and any parse failure stores a LiteralNull as the initial value instead.
					try {
						ValueSpecification vsl = VSLFullParser.parse(vslValue, type, facade);
						variable.setInitExpression(vsl);
					}
					catch (Exception e) {
						variable.setInitExpression(UMLFactory.eINSTANCE.createLiteralNull());
					}
					result.add(variable);
				}
			}
		}
		
		
		return result;
	}

	private ArrayList<Variable> getVariablesFromProperty() {
		ArrayList<Variable> result = new ArrayList<Variable>();
		ArrayList<Property> properties = facade.getProperties();
		for(Property property : properties) {
			DataType type = facade.typeof(property);
			// Only typed properties that have a default are kept, and their default text is
			// searched for inline declarations.
			if(type == null)
				continue;
			if(property.getDefault() == null)
				continue;

			result.addAll(findVariablesInStr(property, 
					property.getDefault()));
		}
		return result;
	}

	ArrayList<Variable> getVariables() {
		if(variables == null)
			init();
		
		return flatVariables;
	}

	ArrayList<Variable> getVariablesStartWith(String prefix) {
		if(variables == null)
			init();
		
		ArrayList<Variable> results = new ArrayList<Variable>();
		Set<String> keySet = variables.keySet();
		for (String key : keySet) {
			if(! key.startsWith(prefix))
				continue;

			ArrayList<Variable> arrayList = variables.get(key);
			for (Variable variable : arrayList) {
				// A key that differs from the variable's own name is a qualified key, so that
				// match is kept outright. A plain-name match is kept only when the current context
				// name starts with the variable's context name, e.g. current "A.B" admits a
				// variable from "A". A variable reached through both of its keys is added once per
				// key.
				if(! variable.getName().equals(key)) {
					results.add(variable);
				}
				else {
					String ctxName = facade.getContextFromElement(current);
					if(ctxName.startsWith(variable.getContext().getName()))
						results.add(variable);
				}
			}
		}

		return results;
	}

	ArrayList<Variable> getVariablesByName(String namespace, String name) {
		if(variables == null)
			init();
		
		// An explicit namespace wins; otherwise the name is qualified with the current element's
		// context, or used bare when that context is null or empty. E.g. ("A", "x") looks up
		// "A.x", and (null, "x") in context "B" looks up "B.x".
		String contextFromElement = facade.getContextFromElement(current);
		
		if(contextFromElement == null)
			contextFromElement = "";
		
		String fqn = null;
		if(namespace != null && namespace.length() != 0) 
			fqn = namespace + "." + name;
		else {
			if(contextFromElement.length() == 0) {
				fqn = name;
			}
			else {
				fqn = contextFromElement + "." + name;
			}
		}
		
		// A missing key gives a fresh empty list, while a found key returns the map's own list.
		if(variables.containsKey(fqn)) {   
			return variables.get(fqn);
		}
		else 
			return new ArrayList<Variable>();
	}
	
	
   /**
    * detects variable from Opaque expression
    * If the scan fails, the variables found so far are returned.
    */
   protected ArrayList<Variable> getVariableFromOpaque(){       
	   ArrayList<Variable> result = new ArrayList<Variable>();
       ResourceSet resourceSet = model.eResource().getResourceSet();
       ArrayList<Resource> resources = new ArrayList<Resource>();
       resources.add(model.eResource());
       IndexContext indexContext = new IndexContext(resourceSet, resources);
       indexContext.getOptions().put("RESOLVE_PROXIES", Boolean.TRUE);
           
       Collection oes = null;
       try {
           // Only OpaqueExpressions matching the pattern "*$*:*" are returned by the index and
           // scanned.
           oes = IIndexSearchManager.INSTANCE.findEObjects(indexContext, 
               "*$*:*", false, null,
               UMLPackage.eINSTANCE.getOpaqueExpression(), 
               new NullProgressMonitor());
           
           Iterator iter = oes.iterator();
           while(iter.hasNext())
           {
        	   OpaqueExpression oe  = (OpaqueExpression) iter.next(); 

        	   EList languages = oe.getLanguages();
        	   
               // Only a body whose language is exactly VSL is scanned; with several VSL bodies the
               // last one wins, and with none the empty text yields no variables.
               String txt = "";
        	   for(int i=0;i < languages.size(); i++) {
        		   if(languages.get(i).equals("VSL"))
        			   txt = oe.getBodies().get(i);
        	   }
        	   
        	   result.addAll(findVariablesInStr(oe, txt));
           }
           return result;
       }
       catch (Exception e) {
    	   return result;
       }
   }

   /**
    * Extracts variable declarations of the form dir$name:Type from the given text. The scan ends
    * at a '$' with no colon after it.
    */
   protected ArrayList<Variable> findVariablesInStr(Element containing,String txt) {
	   ArrayList<Variable> result = new ArrayList<Variable>();
	   
	   // One context object, named after the containing element's context, is shared by every
	   // variable found in this text.
	   String ctxName = facade.getContextFromElement(containing);
	   ExpressionContext ctx = VSLFactory.eINSTANCE.createExpressionContext();
	   ctx.setName(ctxName);
	   
	   String tmp = txt;
	   
	   
    	int indexOfDollar = tmp.indexOf("$");
    	// Each pass handles one declaration and then drops the consumed text, so all later indexes
    	// are relative to what remains.
    	while(indexOfDollar !=-1 && tmp.indexOf(":", indexOfDollar) != -1)
    	{
    		VariableDirectionKind dir = null;
    		// The direction is the word directly before '$': in, out, or else inout.
    		String[] words = tmp.substring(0, indexOfDollar).split("\\W", -1);
    		// Because of the -1 limit the split keeps trailing empty strings and never returns an
    		// empty array, so for text like "($y:Int" the last word is empty and y becomes inout.
    		String dirstr = words[words.length - 1];
    		if(dirstr.equals("in"))
    			dir = VariableDirectionKind.IN_LITERAL;
    		else if (dirstr.equals("out"))
    			dir = VariableDirectionKind.OUT_LITERAL;
    		else
    			dir = VariableDirectionKind.INOUT_LITERAL;
    		
        	String name = tmp.substring(indexOfDollar +1, tmp.indexOf(":", indexOfDollar));
        	// The text is cut after the colon that follows this '$', which also ends the name.
        	tmp = tmp.substring(tmp.indexOf(":",indexOfDollar) + 1, tmp.length());
        	
        	// The type name is the run of letters right after the colon, so a digit or any other
        	// character ends it: "in$x:Real + 2" gives name x and type Real, and leaves " + 2" to
        	// scan.
        	int indexOfDatatypeEnd = 0;
        	while(indexOfDatatypeEnd < tmp.length() && Character.isLetter(tmp.charAt(indexOfDatatypeEnd)))
        		indexOfDatatypeEnd++;
        	
        	String datatypeName = tmp.substring(0, indexOfDatatypeEnd).trim();
    		
        	tmp = tmp.substring(indexOfDatatypeEnd, tmp.length());
        	Variable v = VSLFactory.eINSTANCE.createVariable();
        	v.setName(name);
  	        // The first datatype returned for the name is used, and none when no datatype has it.
  	        ArrayList<DataType> datatypes = facade.getDataTypesByName(datatypeName);
  	        DataType datatype = datatypes.isEmpty() ? null : datatypes.get(0);
        	v.setType(datatype);
        	v.setDatatype(datatype);
        	// The type name as written is recorded even when no datatype of that name was found.
        	v.setDataTypeName(datatypeName);
        	v.setDirection(dir);
        	v.setContext(ctx);
        	result.add(v);
    		
        	indexOfDollar = tmp.indexOf("$");
    	} 
    	return result;
   }

   
	/**
	* this method returns the variables declared in the values of applied stereotype attributes
	*/
	public ArrayList<Variable> getVariablesFromStereotypeAttribute() {
		ArrayList<Variable> result = new ArrayList<Variable>();

		EList ownedElements = model.allOwnedElements();
		// Every owned element at any depth is visited, and its context name is taken from its
		// owner rather than from the element itself.
		for (Object object : ownedElements) {
			Element elt = (Element) object;
			String contextName = facade.getContextFromElement(elt.getOwner());
			ExpressionContext ec = VSLFactory.eINSTANCE.createExpressionContext();
			ec.setName(contextName);
			EList stereotypes = elt.getAppliedStereotypes();
			for (Object stereotypeObject : stereotypes) {
				Stereotype stereotype = (Stereotype) stereotypeObject;
				EList allAttributes = stereotype.getAllAttributes();
				for (Object attributeObject : allAttributes) {
					Property property = (Property) attributeObject;

					Object value = elt.getValue(stereotype, property
							.getName());
					// A single-valued tagged value arrives as an EObject and a multi-valued one as
					// an EList, while strings, primitives and null values are ignored here.
					if (value instanceof EObject) {
						EObject eobj = (EObject) value;
						result.addAll(findVariableInTaggedValue(elt, eobj, ec));
					} else if (value instanceof EList) {
						EList elist = (EList) value;
						result.addAll(findVariableInMultiValuedTaggedValue(elt, elist, ec));
					}
				}
			}
		}

		return result;
	}

	/**
	 * Looks for variables in the "value" string feature of a tagged value.
	 */
	protected ArrayList<Variable> findVariableInTaggedValue(Element container, EObject value, ExpressionContext ec) {
		ArrayList<Variable> result = new ArrayList<Variable>();
		if (value == null)
			return result;

		EClass eclass = value.eClass();
		// The value's class is searched by name for a feature called value; without that feature,
		// or when it holds no String, nothing is found.
		EStructuralFeature sf = eclass.getEStructuralFeature("value");

		if (sf == null) {
			return result;
		}
		Object val = value.eGet(sf);

		if (val instanceof String) {
			String vsl = (String) val;
			result.addAll(findVariablesInStr(container, vsl));
		}
		return result;
	}

	/**
	 * Looks for variables in each EObject element of a multi-valued tagged value.
	 */
	protected ArrayList<Variable> findVariableInMultiValuedTaggedValue(Element container, EList value, ExpressionContext ec) {
		ArrayList<Variable> result = new ArrayList<Variable>();

		for (Object object : value) {
			// Entries that are no EObject, such as primitive values or null, are skipped.
			if (object instanceof EObject) {
				result.addAll(findVariableInTaggedValue(container, (EObject) object, ec));
			}
		}

		return result;
	}

}
