/*
 * Parses a comma-separated exclusion file into lists of resource descriptions for the impact graph
 * computation. Each non-empty line starts with a keyword (dataset, sqltable, sqlfield, variable,
 * dalfile or bmsproxy), followed by values or keyword/value pairs. Each accepted line becomes one
 * or more string maps, which are added to that keyword's list. Most malformed lines are logged as
 * warnings and skipped rather than stopping the read. The single static method keeps no state
 * between calls, and the result holds the six keyword lists only when the whole file was read
 * without an I/O error.
 */
package com.ez.graphs.viewer.odb.analysis.wizard;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the resources to be excluded from the impact graph from a file.
 */
public class ExcludedResourcesFromImpactGraph {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n© Copyright Example Vendor Inc. 2003, 2016.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n";

    private static final Logger LOG = LoggerFactory.getLogger(ExcludedResourcesFromImpactGraph.class);

    /**
     * Reads from the excluded resources file the resource details that must be excluded from the impact analysis
     * computation.
     * @param filePath excluded resources file path
     * @return the excluded resources grouped by resource kind
     */
    public static HashMap<String, List<?>> readExcludedResFromFile(final String filePath) {
        // This map stays empty unless the whole file is read, so callers get an empty map rather
        // than null when the file can't be opened or a read fails.
        HashMap<String, List<?>> excludedRes = new HashMap<>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(filePath));

            String line;

            // This is a one-based count of physical lines, blank ones included, so warning
            // messages point at the line as it appears in an editor.
            int lineNo = 0;

            // There is one list per keyword. Each map in a list stores the resource name under the
            // keyword itself, plus extra keys such as "sqltable", "mapset" or "program" where the
            // syntax allows them.
            List<Map<String, String>> excDatasets = new ArrayList<>();
            List<Map<String, String>> excSQLTables = new ArrayList<>();
            List<Map<String, String>> excSQLFields = new ArrayList<>();
            List<Map<String, String>> excVariables = new ArrayList<>();
            List<Map<String, String>> excDALFiles = new ArrayList<>();
            List<Map<String, String>> excBMSProxy = new ArrayList<>();

            try {
                while ((line = br.readLine()) != null) {
                    lineNo++;

                    // Only truly empty lines are skipped. A line of spaces reaches the keyword
                    // checks as a single empty word and is reported as incorrect syntax.
                    if (!line.isEmpty()) {
                        Map<String, String> resourceDetails = null;
                        // String.split drops trailing empty strings, so "dataset," yields one word
                        // and is rejected as bad syntax. By contrast, "dataset, " keeps a blank
                        // second word, which trims to empty and triggers the missing-name warning.
                        String[] words = line.split(",");
                        for (int i = 0; i < words.length; i++) {
                            words[i] = words[i].trim();
                        }

                        if ((words.length == 2) && words[0].equals("dataset")) {
                            if (!words[1].isEmpty()) {
                                resourceDetails = new HashMap<>();
                                resourceDetails.put("dataset", words[1]);
                                excDatasets.add(resourceDetails);

                            } else {
                                LOG.warn(new StringBuilder("no dataset name specified in exclude resources file after dataset keyword at line ").append(lineNo).toString());
                            }
                        } else if (((words.length == 2) || (words.length == 4)) && words[0].equals("sqlfield")) {
                            // Two shapes are accepted: "sqlfield, NAME" stores the field with an
                            // empty table name, and "sqlfield, NAME, sqltable, TABLE" stores the
                            // pair. For a four-word line whose third word isn't sqltable, the last
                            // word is ignored and the table is left empty.
                            String tableName = new String();
                            // With four words this checks words[2]. With two words it checks
                            // words[0], which is "sqlfield", so two-word lines always take the
                            // else branch.
                            if (words[words.length - 2].equals("sqltable")) {
                                tableName = words[words.length - 1];
                                if (!tableName.isEmpty()) {
                                    // Because the loop is bounded by length - 2, it runs once for
                                    // a four-word line. For example, "sqlfield, CUST_ID, sqltable,
                                    // CUSTOMER" gives {sqlfield=CUST_ID, sqltable=CUSTOMER}.
                                    for (int i = 1; i < words.length - 2; i++) {
                                        resourceDetails = new HashMap<>();
                                        resourceDetails.put("sqlfield", words[i]);
                                        resourceDetails.put("sqltable", tableName);
                                        excSQLFields.add(resourceDetails);
                                    }
                                } else {
                                    LOG.warn(new StringBuilder("no sqltable name specified in exclude resources file after sqltable keyword at line ")
                                            .append(lineNo).toString());
                                }
                            } else {
                                resourceDetails = new HashMap<>();
                                resourceDetails.put("sqlfield", words[1]);
                                resourceDetails.put("sqltable", tableName);
                                excSQLFields.add(resourceDetails);
                            }
                        } else if ((words.length == 2) && words[0].equals("sqltable")) {
                            if (!words[1].isEmpty()) {
                                Map<String, String> sqltableDet = new HashMap<>();
                                sqltableDet.put("sqltable", words[1]);
                                excSQLTables.add(sqltableDet);
                            } else {
                                LOG.warn(new StringBuilder("no sqltable name specified after sqltable keyword at line").append(lineNo).toString());
                            }
                        } else if ((words.length >= 2) && words[0].equals("bmsproxy")) {
                            // Two words give a proxy with no map set name. Any other word count
                            // must match the four-word form below.
                            if (!words[1].isEmpty() && (words.length == 2)) { // bmsproxy resource with map set name missing
                                Map<String, String> bmsproxyDet = new HashMap<>();
                                bmsproxyDet.put("bmsproxy", words[1]);
                                excBMSProxy.add(bmsproxyDet);
                            } else if ((words.length == 4) && !words[1].isEmpty() && !words[3].isEmpty()) {
                                Map<String, String> bmsproxyDet = new HashMap<>();
                                bmsproxyDet.put("bmsproxy", words[1]);
                                if (words[2].equals("mapset")) {
                                    bmsproxyDet.put("mapset", words[3]);
                                }
                                excBMSProxy.add(bmsproxyDet);
                            } else {
                                LOG.warn(new StringBuilder("incorrect syntax for exclude bmsproxy at line ").append(lineNo).toString());
                            }
                        } else if ((words.length == 2) && words[0].equals("dalfile")) {
                            // An empty DAL file name is dropped without any warning being logged.
                            if (!words[1].isEmpty()) {
                                Map<String, String> dalFileDet = new HashMap<>();
                                dalFileDet.put("dalfile", words[1]);
                                excDALFiles.add(dalFileDet);
                            }
                        } else if ((words.length >= 2) && words[0].equals("variable")) {
                            String varName = words[1];
                            if (!varName.isEmpty()) {
                                // Details not given on the line stay as empty strings, so every
                                // variable map has all four keys.
                                String program = new String();
                                String include = new String();
                                String forefather = new String();
                                // keyword/value pairs follow the variable name
                                for (int i = 2; i < words.length - 1; i++) {
                                    // The loop reads keyword/value pairs at indexes 2-3, 4-5 and
                                    // so on. Stopping before the last word means a trailing
                                    // keyword with no value is ignored, and a repeated keyword
                                    // keeps its later value. For example, "variable, WS-A,
                                    // program, PGM1, include, CPY1" sets program=PGM1 and
                                    // include=CPY1 and leaves forefather empty.
                                    if (words[i].equals("program")) {
                                        program = words[i + 1];
                                    }
                                    if (words[i].equals("include")) {
                                        include = words[i + 1];
                                    }
                                    if (words[i].equals("forefather")) {
                                        forefather = words[i + 1];
                                    }
                                    if (words[i + 1].isEmpty()) {
                                        LOG.warn(new StringBuilder("no value for variable's details information: program, include or forefather at line ")
                                                .append(lineNo).toString());
                                    }
                                    // An unknown keyword only logs a warning: its value is
                                    // skipped, and the variable entry is still recorded.
                                    if (!words[i].equals("program") && !words[i].equals("include") && !words[i].equals("forefather")) {
                                        LOG.warn(new StringBuilder("unknown keyword for variable. please try only one of these keywords: program, include or forefather at line ")
                                                .append(lineNo).toString());
                                    }
                                    // Together with the loop's own increment, this advances by
                                    // two, past the value just consumed.
                                    i++;
                                }
                                resourceDetails = new HashMap<>();
                                resourceDetails.put("variable", varName);
                                resourceDetails.put("program", program);
                                resourceDetails.put("include", include);
                                resourceDetails.put("forefather", forefather);
                                excVariables.add(resourceDetails);
                            } else {
                                LOG.warn(new StringBuilder("no variable name after variable keyword at line ").append(lineNo).toString());
                            }
                        } else {
                            LOG.warn(new StringBuilder("incorrect excluded resources file sintax at line ").append(lineNo).toString());
                        }
                    }
                }

                // These puts are reached only after the last line is read. An IOException partway
                // through the file skips them, so partial results are discarded.
                excludedRes.put("dataset", excDatasets);
                excludedRes.put("sqltable", excSQLTables);
                excludedRes.put("sqlfield", excSQLFields);
                excludedRes.put("variable", excVariables);
                excludedRes.put("dalfile", excDALFiles);
                excludedRes.put("bmsproxy", excBMSProxy);

            } catch (IOException e) {
                LOG.debug("can't read a line from the file with excluded resources", e);
                LOG.error("can't read a line from the file with excluded resources", e);
            }

        } catch (FileNotFoundException e) {
            LOG.debug("can't open the file with excluded resources", e);
            LOG.error("can't open the file with excluded resources", e);
        } finally {
            // The reader is closed whether parsing succeeded or failed. br is null only when the
            // FileReader couldn't be created.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    LOG.debug("can't close the file with excluded resources", e);
                    LOG.error("can't close the file with excluded resources", e);
                }
            }
        }
        return excludedRes;
    }

}
