/*
 * Runs an impact analysis on a base model, keeping its state in the analysis context through
 * addContextValue and getContextValue. setInputs records the project info, the input entity ids
 * and the project name, and getInputsFilter wraps the input list in an ImpactInputsFilter for
 * filterInputs. Before the local run continues, prepareInputs builds the "env" Properties for the
 * graph database connection from preferences. It then either points env at a saved model file,
 * whose zipped metadata is unpacked and copied back into the context, or collects resource names
 * from the input entities by resource type. Equality compares stored hash keys.
 */
package com.ez.graphs.viewer.odb.impact;

import com.ez.eclient.preferences.service.DynamicPreferencesService;
import com.ez.graphs.viewer.odb.analysis.wizard.ImpactInputsFilter;
import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZSourceProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.ServiceUtils;
import com.ez.mainframe.filters.InputsFilter;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.AnalysisIDSegment;
import com.ez.workspace.model.segments.EZSourceDALIDSg;
import com.ez.workspace.model.segments.EZSourceDatasetIDSg;
import com.ez.workspace.model.segments.EZSourceIncludeIDSg;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.ez.workspace.model.segments.EZSourceSQLFieldTableIDSg;
import com.ez.workspace.model.segments.EZSourceSQLTableIDSg;
import com.ez.workspace.model.segments.EZSourceScreenIDSg;
import com.ez.workspace.model.segments.EZSourceVariableIDSg;
import com.ez.workspace.preferences.Utils;
import com.ez.workspace.utils.FileUtils;
import com.ibm.ad.internal.PasswordUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImpactBaseModelAnalysis extends AbstractAnalysis {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5737-B16\n© Copyright IBM Corp. 2003, 2021.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$

	private static final Logger L = LoggerFactory.getLogger(ImpactBaseModelAnalysis.class);

	public static final String LOAD_MODEL_FILE_KEY = "loadModelFile";
	public static final String TEMPFILE_KEY = "tempfile";
	public static final String METADATA_KEY = "metadata";
	/**
	 * Fetched from the workspace once, then reused on later calls.
	 */
	private ImpactBaseModelJob job;

	@Override
	protected AbstractAnalysisJob getJob(EZEntityID id) {

		if (job == null) {
			EZWorkspace wk = EZWorkspace.getInstance();
			job = wk.getJob(id, ImpactBaseModelJob.class);
		}
		// Done on every call so that the cached job always refers to this analysis.
		job.setAnalysis(this);
		return job;
	}

	@Override
	protected EZEntityID makeID() {
		EZEntityID id = new EZEntityID();
		// The id holds a single analysis segment built from this analysis.
		AnalysisIDSegment sg = new AnalysisIDSegment(this);
		id.addSegment(sg);
		return id;
	}

	@Override
	protected AnalysisType getAnalysisType() {
		return AnalysisType.EZSOURCE_IMPACT_BASE_MODEL_ANALYSIS;
	}

	@Override
	public boolean scopeIsShared() {
		return false;
	}

	@SuppressWarnings({"rawtypes", "unchecked" })
	@Override
	public void setInputs(List inputs) {
		// Collects entity ids, but only from inputs that are not projects.
		List list = new ArrayList();
		if (inputs != null) {
			String prjName = null;
			for (Object inpObj : inputs) {
				if (inpObj instanceof EZSourceProjectInputType) {
					prjName = ((EZSourceProjectInputType) inpObj).getName();
					// The raw input list is stored here, but if any non-project input is seen,
					// input_list is set again after the loop with the collected ids.
					addContextValue("input_list", (List<EZObjectType>) inputs);
					ProjectInfo pi = (ProjectInfo) ((EZSourceProjectInputType) inpObj).getProperty("PROJECT_INFO");
					addContextValue("PROJECT_INFO", pi);
					continue;
				} else {
					// it's something else then project (e.g.: program, table,
					// variable)
					EZEntityID entity = ((EZObjectType) inpObj).getEntID();
					list.add(entity);
					if (entity != null) {
						// The project comes from the entity's project segment; the last input
						// processed decides both PROJECT_INFO and prjName.
						ProjectInfo pi = ((EZSourceProjectIDSg) entity.getSegment(EZSourceProjectIDSg.class)).getProjectInfo();
						addContextValue("PROJECT_INFO", pi);
						prjName = pi.getName();
					}
					// filter this later
					if (entity != null && entity.getSegment(EZSourceVariableIDSg.class) != null) {
						// A variable among the inputs switches target selection to entering a
						// variable name.
						addContextValue("targetSelectionOption", "enterVariableName");
					}
				}
			}
			if (!list.isEmpty()) {
				addContextValue("input_list", list);
			}
			// Stored even when null, for example when no input carried a project.
			addContextValue("input_project_names", prjName);

		}
	}

	@Override
	protected void continueAnalysisForLocal() {
		// Runs first so that env and any model metadata are in the context before the superclass
		// continues.
		prepareInputs();
		super.continueAnalysisForLocal();
	}

	private void prepareInputs() {
		DynamicPreferencesService srv = ServiceUtils.getService(DynamicPreferencesService.class);
		// Without the service this returns early, so no env is added to the context.
		if (srv == null) {
			L.error("graphDB is not configured!");
			return;
		}
		String host = srv.getString("general.networking.graphdb", "graphdb.host", null /* no default */, null);
		// The port defaults to "2424", and a missing user name or password becomes an empty
		// string.
		String port = srv.getString("general.networking.graphdb", "graphdb.port", "2424", null);
		String value = srv.getString("general.networking.graphdb", "graphdb.username", null /* no default */, null);
		String odbUser = value != null ? value : "";
		value = srv.getString("general.networking.graphdb", "graphdb.password", null /* no default */, null);
		String odbPass = value != null ? value : "";
		odbPass = PasswordUtils.decrypt(odbPass);
		ProjectInfo ezsourcePrj = (ProjectInfo) getContextValue("PROJECT_INFO");
		// get connection
		String connection = "remote:" + host + ":" + port + "/" + ezsourcePrj.getName();
		L.debug("orientdb connection:{} with user {}",connection,odbUser);
		Properties env = new Properties();
		env.put("gdb.connection", connection);
		env.put("db", "EZ_" + ezsourcePrj.getName());
		env.put("gdb.user", odbUser);
		env.put("gdb.pass", odbPass);
		addContextValue("env", env);
		// A saved model file replaces the per-resource settings: only its absolute path goes into
		// env.
		File f = (File) this.getContextValue(LOAD_MODEL_FILE_KEY);
		if(f != null){
			env.put(LOAD_MODEL_FILE_KEY, f.getAbsolutePath());
		}else{

			List<EZEntityID> inputEntities = (List<EZEntityID>) this.getContextListValue("inputEntities");
			String resourceType = (String) getContextValue("res_type");
		
			if (inputEntities != null) {
				List<String> resNames = new ArrayList<String>();
	
				for (EZEntityID id : inputEntities) {
					String name=null;
					// The name comes from the segment that matches res_type; for example,
					// "sqlField" with table T and field F gives "T:F". Any other type leaves the
					// name null, and it is skipped.
					if ("dataset".equals(resourceType)) {
						EZSourceDatasetIDSg sg = (EZSourceDatasetIDSg) id.getSegment(EZSourceDatasetIDSg.class);
						name = sg.getDatasetName();
					}else if ("sqlField".equals(resourceType)) {
						EZSourceSQLFieldTableIDSg sg = (EZSourceSQLFieldTableIDSg) id.getSegment(EZSourceSQLFieldTableIDSg.class);
						name = sg.getSQLTableName()+":"+sg.getSQLFieldName();
					}else if ("sqlTable".equals(resourceType)) {
						EZSourceSQLTableIDSg sg = (EZSourceSQLTableIDSg) id.getSegment(EZSourceSQLTableIDSg.class);
						name = sg.getSQLTableName();
					}else if ("dalFile".equals(resourceType)) {
						EZSourceDALIDSg sg = (EZSourceDALIDSg) id.getSegment(EZSourceDALIDSg.class);
						name = sg.getDALName();
					}else if ("screen".equals(resourceType)) {
						EZSourceScreenIDSg sg = (EZSourceScreenIDSg) id.getSegment(EZSourceScreenIDSg.class);
						name = sg.getScreenName();
					}else if ("cobolprogram".equals(resourceType)) {
						EZSourceProgramIDSg sg = (EZSourceProgramIDSg) id.getSegment(EZSourceProgramIDSg.class);
						name = sg.getProgramName();
					}else if ("include".equals(resourceType)) {
						EZSourceIncludeIDSg sg = (EZSourceIncludeIDSg) id.getSegment(EZSourceIncludeIDSg.class);
						name = sg.getIncludeName();
					}
					
					if(name!=null){
						resNames.add(name);
					}
				}
	
				this.addContextValue("resource_name_key", resNames);
	
	
			}
			// Properties is a Hashtable and rejects null values, so res_type, max cycles and
			// direction must already be in the context on this path.
			env.put("res_type", resourceType);
			env.put("max cycles", this.getContextValue("max cycles"));
			env.put("direction", this.getContextValue("direction"));
			// The program is optional and is added only when present.
			if (getContextValue("program") != null) {
				env.put("program", getContextValue("program"));
			}
		}
		boolean loadFromDisk = false;
		// A path exists only when the model-file branch ran, so metadata is loaded only for saved
		// models.
		String modelPath = (String) env.get(LOAD_MODEL_FILE_KEY);
		if (modelPath != null) {
			loadFromDisk = true;
		}
		if (loadFromDisk) {
			loadMetadata(modelPath);
		}

	}

	private void loadMetadata(String modelPath) {

		String temp = Utils.getTemporaryFolder();
		try {
			// Each load unpacks into its own folder under "ig" in the temporary folder.
			File base = new File(temp, "ig");
			base.mkdirs();
			// createTempFile reserves a unique name, with the negated current time as the suffix;
			// that file is then deleted and recreated as a directory.
			File unzipDir = File.createTempFile("inst-", Long.toString(-System.currentTimeMillis()), base);
			unzipDir.delete();
			unzipDir.mkdirs();
			boolean ok = FileUtils.unZipIt(modelPath, unzipDir.getAbsolutePath());
			if (!ok) {
				// The outer catch catches this and every other exception here and rethrows it as
				// an IllegalStateException naming the temporary folder.
				throw new IllegalStateException("impact model " + modelPath + " could not be read");
			}
			Properties metadata = new Properties();
			InputStream stream = null;
			try {
				stream = new FileInputStream(new File(unzipDir, "metadata.properties"));
				metadata.load(stream);
				putMetadataInAnalysis(metadata);
			} catch (IOException e) {
				L.error("could not read metadata", e);
				throw new IllegalStateException("impact model " + modelPath + " has no readable metadata", e);
			} finally {
				try {
					stream.close();
				} catch (Exception e) {
					L.error("could not close stream", e);
				}
			}
			// The metadata and the unpacked folder are stored only after the metadata has been
			// read and applied.
			addContextValue(METADATA_KEY, metadata);
			addContextValue(TEMPFILE_KEY, unzipDir);
		} catch (Exception e) {
			L.error("could not create temporary file in {} ", temp, e);
			throw new IllegalStateException("could not create necessary temporary folders in " + temp, e);
		}
	}

	private void putMetadataInAnalysis(Properties metadata) {
		// Maps direction.forward to direction as a Boolean, max.level to max cycles as an Integer,
		// resourceType to res_type and programName to program; a missing key is logged and that
		// value is left unchanged.
		String val = metadata.getProperty("direction.forward");
		if (val == null) {
			L.warn("no direction is set!");
		} else {
			addContextValue("direction", Boolean.parseBoolean(val));
		}
		val = metadata.getProperty("max.level");
		if (val == null) {
			L.warn("no maxLevel is set!");
		} else {
			addContextValue("max cycles", Integer.parseInt(val));
		}
		val = metadata.getProperty("resourceType");
		if (val == null) {
			L.info("no resourceType is set!");
		} else {
			addContextValue("res_type", val);
		}
		val = metadata.getProperty("programName");
		if (val == null) {
			L.debug("no program is set!");
		} else {
			addContextValue("program",val);
		}
		List<String> resNames = new ArrayList<String>();
		// resources.nr gives the count; for example, 2 reads resource.0 and resource.1 into
		// resource_name_key.
		int nr = Integer.valueOf(metadata.getProperty("resources.nr"));
		for (int i = 0; i < nr; i++) {
			resNames.add(metadata.getProperty("resource." + i));
		}
		addContextValue("resource_name_key", resNames);
	}

	@Override
	public boolean filterInputs() {
		// Without a filter, which happens when there are no inputs, this returns false.
		boolean ret = false;
		InputsFilter iFilter = getInputsFilter();
		if (iFilter != null) {
			ret = iFilter.filter(this);
		}
		return ret;
	}

	@Override
	protected InputsFilter getInputsFilter() {

		ImpactInputsFilter filter = null;
		@SuppressWarnings("unchecked")
		List<EZObjectType> inputs = getContextListValue("input_list");

		L.debug("start for impact graph on resources.");

		// A filter is created only when there is at least one input.
		if (inputs != null && inputs.size() >= 1) {
			filter = new ImpactInputsFilter(inputs, (ProjectInfo) getContextValue("PROJECT_INFO"));
		}
		return filter;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Any other kind of object, or an AbstractAnalysis that is not an ImpactBaseModelAnalysis,
		// is not equal.
		if (!(obj instanceof AbstractAnalysis)) {
			return false;
		}
		boolean ret = obj instanceof ImpactBaseModelAnalysis;
		if (ret) {
			ImpactBaseModelAnalysis other = (ImpactBaseModelAnalysis) obj;
			if (other != null) {
				// The hash keys are compared byte by byte over the length of this analysis's key,
				// and the first difference ends the comparison.
				byte otherHashKey[] = (byte[]) other.getContextValue("analysis_hash_key");
				byte hashKey[] = (byte[]) this.getContextValue("analysis_hash_key");

				boolean isEqual = true;
				for (int i = 0; i < hashKey.length; i++) {
					if (otherHashKey[i] != hashKey[i]) {
						isEqual = false;
						break;
					}
				}
				if (isEqual){
					ret  = true;
				}else{
					ret  = false;
				}
			}
		}
		return ret;
	}

	@Override
	public String toString() {
		// Lists the main context values by key, read at the time of the call.
		return new StringBuilder().append("ImpactBaseModelAnalysis [ ").append("PROJECT_INFO").append("=").append(getContextValue("PROJECT_INFO")).append(",").append("resource_name_key").append("=").append(getContextListValue("resource_name_key")).append(",").append("max cycles").append("=").append(getContextValue("max cycles")).append(",").append("direction").append("=")
				.append(getContextValue("direction")).append(",").append("program").append("=").append(getContextValue("program")).append(",").append("res_type").append("=").append(getContextValue("res_type")).append(",").append("var_ids_key").append("=").append(getContextListValue("var_ids_key"))
				.append(",").append("dal_ids_key").append("=").append(getContextListValue("dal_ids_key")).append(",").append("bmsproxy_ids_key").append("=").append(getContextValue("bmsproxy_ids_key")).append(",").append("excludeResFromFile").append("=").append(getContextValue("excludeResFromFile")).append(" ]").toString();
	}

	/**
	 * Returns the 20-byte SHA-1 digest of the string's bytes in the platform default charset, or
	 * null after logging if SHA-1 is unavailable.
	 */
	public byte[] hash(String analysisContext) {
		byte byteHash[] = null;
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
			md.update(analysisContext.getBytes());
			byteHash = md.digest();
		} catch (NoSuchAlgorithmException e) {
			L.error("Error:", e);
		}
		return byteHash;
	}

	@Override
	protected void verifyLicenseForLocal() {
		continueAnalysisForLocal();
	}

}
