// Stand-in for the EZ Source client's analysis input type: a named object with properties and an entity id.
package com.ez.internal.analysis.config.inputs;

import java.util.HashMap;
import java.util.Map;

import com.ez.internal.id.EZEntityID;

public class EZObjectType {

	protected Map<String, Object> context = new HashMap<String, Object>();
	protected String name;
	private EZEntityID entID;

	public void accept(AnalysisInputVisitor visitor) {
		// the client's visitors are not here
	}

	/** a new input of the same type with the same name and properties */
	public EZObjectType copy() {
		try {
			EZObjectType obj = getClass().getDeclaredConstructor().newInstance();
			obj.setContext(new HashMap<String, Object>(context));
			obj.setName(name);
			obj.setEntID(entID);
			return obj;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setContext(Map<String, Object> context) {
		this.context = context;
	}

	public Map<String, Object> getProperties() {
		return context;
	}

	public Object getProperty(String key) {
		return context.get(key);
	}

	public void addProperty(String key, Object value) {
		context.put(key, value);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public EZEntityID getEntID() {
		return entID;
	}

	public void setEntID(EZEntityID entID) {
		this.entID = entID;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + name + "]";
	}
}
