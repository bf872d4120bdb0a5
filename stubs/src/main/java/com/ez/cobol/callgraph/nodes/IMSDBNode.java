// Stand-in for the EZ Source client's properties-view bean of an IMS database.
package com.ez.cobol.callgraph.nodes;

public class IMSDBNode {

	private final String name;
	private final String accessType;
	private String version;
	private String rmName;
	private String psName;
	private String pass;
	private String fpIndex;
	private String remarks;

	public IMSDBNode(String name, String accessType) {
		this.name = name;
		this.accessType = accessType;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setRmName(String rmName) {
		this.rmName = rmName;
	}

	public void setPSName(String psName) {
		this.psName = psName;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public void setFPIndex(String fpIndex) {
		this.fpIndex = fpIndex;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	@Override
	public String toString() {
		return name + " " + accessType + " " + version + " " + rmName + " " + psName + " " + pass + " " + fpIndex + " " + remarks;
	}
}
