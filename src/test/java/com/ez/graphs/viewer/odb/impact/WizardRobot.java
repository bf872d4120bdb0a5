package com.ez.graphs.viewer.odb.impact;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import standin.ImpactReport;

/** Acts on the wizard dialog an analysis opens, as a user does: each step runs on the UI thread until it succeeds. */
public class WizardRobot {

	private final Deque<Predicate<WizardDialog>> steps = new ArrayDeque<Predicate<WizardDialog>>();

	public WizardRobot then(Predicate<WizardDialog> step) {
		steps.add(step);
		return this;
	}

	public void start(Display display) {
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof WizardDialog && !steps.isEmpty() && steps.peek().test((WizardDialog) s.getData())) {
						steps.poll();
					}
				}
				if (!steps.isEmpty()) {
					display.timerExec(100, this);
				}
			}
		});
	}

	public static boolean onPage(WizardDialog d, String pageName) {
		return d.getCurrentPage().getName().equals(pageName) && d.getCurrentPage().getControl().isVisible();
	}

	/** clicks the enabled button (push, radio or check) labelled text */
	public static boolean click(WizardDialog d, String text) {
		Button b = (Button) find(d.getShell(), Button.class, text);
		if (b == null || !b.isEnabled()) {
			return false;
		}
		if ((b.getStyle() & SWT.RADIO) != 0) {
			for (Control c : b.getParent().getChildren()) {
				if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0) {
					((Button) c).setSelection(false);
				}
			}
		}
		if ((b.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0) {
			b.setSelection(!((b.getStyle() & SWT.CHECK) != 0 && b.getSelection()));
		}
		b.notifyListeners(SWT.Selection, new Event());
		return true;
	}

	/** picks the item of the page's combo, as a user does */
	static boolean choose(WizardDialog d, String item) {
		Combo c = (Combo) find(d.getShell(), Combo.class, null);
		if (c == null || c.indexOf(item) < 0) {
			return false;
		}
		c.select(c.indexOf(item));
		c.notifyListeners(SWT.Selection, new Event());
		return true;
	}

	/** types into the enabled text field that follows the control labelled label */
	static boolean type(WizardDialog d, String label, String text) {
		Control l = find(d.getShell(), Control.class, label);
		Control[] siblings = l == null ? new Control[0] : l.getParent().getChildren();
		for (int i = 0; i < siblings.length - 1; i++) {
			if (siblings[i] == l && siblings[i + 1] instanceof Text && siblings[i + 1].isEnabled()) {
				((Text) siblings[i + 1]).setText(text);
				return true;
			}
		}
		return false;
	}

	/** selects the item of the page's list, as a click does */
	static boolean select(WizardDialog d, String item) {
		org.eclipse.swt.widgets.List l = (org.eclipse.swt.widgets.List) find(d.getShell(), org.eclipse.swt.widgets.List.class, null);
		if (l == null || l.indexOf(item) < 0) {
			return false;
		}
		l.select(l.indexOf(item));
		l.notifyListeners(SWT.Selection, new Event());
		return true;
	}

	static Control find(Composite parent, Class<? extends Control> type, String text) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && c.isVisible() && (text == null || text.equals(textOf(c)))) {
				return c;
			}
			if (c instanceof Composite) {
				Control f = find((Composite) c, type, text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static String textOf(Control c) {
		return c instanceof Button ? ((Button) c).getText().replace("&", "") : null;
	}

	/** runs the UI until the impact report window shows */
	static ImpactReport awaitReport(Display display) {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			ImpactReport r = ImpactReport.last;
			if (r != null && r.getShell() != null) {
				ImpactReport.last = null;
				return r;
			}
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
		throw new AssertionError("no impact report");
	}
}
