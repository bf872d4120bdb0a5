// Stand-in for the EZ Source client's visitor over analysis input types.
package com.ez.internal.analysis.config.inputs;

public interface AnalysisInputVisitor {
}
