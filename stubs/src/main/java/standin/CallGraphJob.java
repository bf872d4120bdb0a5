// Stand-in for the EZ Source client's call-graph job (the client extends the plug-in's ResolutionBaseJob): builds the
// call graph of the program of its id with the resolution-based mouse hook and content providers, and its view shows
// the graph as text and the inner-structure view's Resolutions tab (a tree with the hook's context menu).
package standin;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

import com.ez.graphs.viewer.odb.ui.ResolutionBaseJob;
import com.ez.graphs.viewer.odb.ui.ResolutionBasedMouseHook;
import com.ez.graphs.viewer.odb.ui.ResolutionsContentProvider;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;

public class CallGraphJob extends ResolutionBaseJob {

	private TreeViewer viewer;
	private boolean dirty;

	public CallGraphJob(EZEntityID entityId) {
		super(entityId);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		mouseActionsHook = new ResolutionBasedMouseHook(entityId);
		graphModel = new CallGraphModel(((EZSourceProjectIDSg) entityId.getSegment(EZSourceProjectIDSg.class)).getProjectInfo(),
				((EZSourceProgramIDSg) entityId.getSegment(EZSourceProgramIDSg.class)).getProgramName());
		mouseActionsHook.setGraphModel(graphModel);
		initContentProviders();
		((CallGraphModel) graphModel).load(SubMonitor.convert(monitor));
		return Status.OK_STATUS;
	}

	@Override
	public void buildComponents(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		Text graphText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER);
		graphText.setText(((CallGraphModel) graphModel).describe());
		graphText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		TabFolder tabs = new TabFolder(parent, SWT.NONE);
		tabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TabItem tab = new TabItem(tabs, SWT.NONE);
		tab.setText(dynCP.getToolbarName());
		Image image = dynCP.getToolbarImage().createImage();
		tab.setImage(image);
		tabs.addDisposeListener(e -> image.dispose());
		viewer = new TreeViewer(tabs, SWT.SINGLE);
		tab.setControl(viewer.getControl());
		viewer.setContentProvider(dynCP);
		viewer.setLabelProvider(dynCP.getLabelProvider());
		viewer.setSorter(dynCP.getSorter());
		viewer.setFilters(dynCP.getViewerFilter());
		dynCP.setInputTree(graphModel.getOutForStructView());
		viewer.setInput(dynCP.getInputTree());
		viewer.expandAll();
		dynCP.setChangeObserver(() -> {
			viewer.refresh();
			viewer.expandAll();
			System.out.println(render());
		});
		MenuManager menu = new MenuManager();
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(m -> {
			Object element = viewer.getStructuredSelection().getFirstElement();
			List<?> items = element == null ? null : mouseActionsHook.getRightClickContributions((GraphInnerElement) element);
			if (items != null) {
				for (Object item : items) {
					m.add((IContributionItem) item);
				}
			}
		});
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
	}

	/** the graph and the Resolutions tab as the view shows them */
	public String render() {
		StringBuilder sb = new StringBuilder(((CallGraphModel) graphModel).describe()).append(dynCP.getToolbarName()).append(":\n");
		render(viewer.getTree().getItems(), "  ", sb);
		return sb.toString();
	}

	private static void render(TreeItem[] items, String indent, StringBuilder sb) {
		for (TreeItem item : items) {
			sb.append(indent).append(item.getText()).append('\n');
			render(item.getItems(), indent + "  ", sb);
		}
	}

	public ResolutionsContentProvider getResolutions() {
		return dynCP;
	}

	public ResolutionBasedMouseHook getMouseActionsHook() {
		return mouseActionsHook;
	}

	@Override
	public void init() {
		// run() builds the graph
	}

	@Override
	public void markAsDirty() {
		dirty = true;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}
}
