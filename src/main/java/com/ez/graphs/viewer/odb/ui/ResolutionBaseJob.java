/*
 * Builds a graph job whose content providers include a resolutions provider tied to the job's
 * mouse hook, and releases both when the job closes. Subclasses must assign mouseActionsHook
 * before calling initContentProviders. That method always hands the new resolutions provider to
 * the graph model. Only when the graph info has no providers yet does it also register an
 * exporting base provider, the annotation provider and the resolutions provider.
 */
package com.ez.graphs.viewer.odb.ui;

import com.ez.internal.id.EZEntityID;
import com.ez.mainframe.gui.graphs.AnnotatedGraphJob;
import com.ez.mainframe.gui.graphs.ContentProvider;
import com.ez.workspace.analysis.graph.model.StructureContentProvider;

import java.util.Set;

public abstract class ResolutionBaseJob extends AnnotatedGraphJob {

  protected ResolutionBasedMouseHook mouseActionsHook = null;
  protected ResolutionsContentProvider dynCP;

  public ResolutionBaseJob(EZEntityID entityId) {
    super(entityId);
  }

  /**
   * Creates the resolutions content provider and registers the content
   * providers on the graph info when none are set yet.
   */
  protected void initContentProviders() {
    // The resolutions provider and the base provider are both built around the hook, so a null
    // hook is rejected up front.
    if (mouseActionsHook == null)
      throw new RuntimeException("please initialize mouseActionHook first!");
    dynCP = new ResolutionsContentProvider(mouseActionsHook);
    ((ResolutionBasedGraphModel) graphModel).setDynCP(dynCP);
    // If providers already exist, dynCP is still set on the model but is not added to the provider
    // set.
    if (graphInfo.getContentProviders() == null) {
      ContentProvider icp = new ContentProvider(mouseActionsHook);
      icp.setHasExport(true);
      graphInfo.setContentProvider(icp);
      addAnnContentProvider(mouseActionsHook);
      Set<StructureContentProvider> providers = graphInfo.getContentProviders();
      providers.add(dynCP);
    }
  }

  @Override
  public void closing() {
    if (dynCP != null) {
      dynCP.clean();
      dynCP = null;
    }
    if (mouseActionsHook != null) {
      mouseActionsHook.dispose();
      mouseActionsHook = null;
    }
    super.closing();
  }

}
