package kim.bin.bio.wings.images;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import kim.bin.bio.wings.WingsInternalFrame;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.individual.IndividualStatus;
import kim.bin.bio.wings.splining.ImageProcessing;
import kim.util.JGridBag;

/**
 * Frame for correcting the splines of outliers by hand. The current outlier is shown in an
 * EditableImage; the good individuals are shown small beside it for comparison. The frame is left
 * with finish only.
 */
public class EditFrame extends WingsInternalFrame implements IndividualStatus {

	private static final long serialVersionUID = 1L;

	private EditableImage editableImage = new EditableImage();
	private JPanel goodImages = new JPanel(gb);
	private JPanel buttons = new JPanel(gb);
	private JButton previous = new JButton("previous");
	private JButton next = new JButton("next");
	private JButton undo = new JButton("undo");
	private JButton reset = new JButton("reset");
	private JButton reject = new JButton("reject");
	private JButton respline = new JButton("respline");
	private JButton finish = new JButton("finish");
	private JLabel nameLabel = new JLabel("");

	private Individual[] outliers = null;
	private int current = 0;
	private ImageProcessing ip = null;

	/**
	 * @param good
	 *            the individuals shown for comparison; may be null or hold nulls
	 * @param outliers
	 *            the individuals to edit, at least one
	 */
	public EditFrame(Individual[] good, Individual[] outliers) {
		super("Edit splines");
		setClosable(false);
		this.outliers = outliers;

		int shown = 0;
		for (int x = 0; good != null && x < good.length; x++) {
			if (good[x] != null) {
				DisplayImage small = new DisplayImage();
				small.setImageData(good[x].getRawImageData());
				small.setMultiColor(true);
				small.setSplineGroup(good[x].getSplineGroup(), false);
				small.setMagnification(0.25f);
				small.setText(good[x].ID);
				JGridBag.add(goodImages, small, shown % 2, shown / 2, 1, 1);
				shown++;
			}
		}
		JScrollPane goodScroll = new JScrollPane(goodImages);
		goodScroll.setPreferredSize(new Dimension(410, 520));

		JGridBag.add(buttons, previous, 0, 0, 1, 1);
		JGridBag.add(buttons, next, 1, 0, 1, 1);
		JGridBag.add(buttons, undo, 2, 0, 1, 1);
		JGridBag.add(buttons, reset, 3, 0, 1, 1);
		JGridBag.add(buttons, reject, 4, 0, 1, 1);
		JGridBag.add(buttons, respline, 5, 0, 1, 1);
		JGridBag.add(buttons, finish, 6, 0, 1, 1);
		JGridBag.add(content, nameLabel, 0, 0, 2, 1);
		JGridBag.add(content, editableImage, 0, 1, 1, 1);
		JGridBag.add(content, goodScroll, 1, 1, 1, 1, 0, 10, 0, 0);
		JGridBag.add(content, buttons, 0, 2, 2, 1);

		current = -1;
		show(0);
		pack();

		previous.addActionListener(e -> previous());
		next.addActionListener(e -> next());
		undo.addActionListener(e -> editableImage.undo());
		reset.addActionListener(e -> {
			editableImage.reset();
			outliers[current].modified = false;
		});
		reject.addActionListener(e -> {
			outliers[current].setRejected(true);
			// on the last individual the view steps back instead
			if (!next())
				previous();
		});
		respline.addActionListener(e -> firePropertyChange("SplineIndividual", null, outliers[current]));
		finish.addActionListener(e -> {
			firePropertyChange("Finished Editing", leave(), null);
			dispose();
		});
		editableImage.addPropertyChangeListener("undoLMEdit", e -> editableImage.undo());
		editableImage.addPropertyChangeListener("nextLMEdit", e -> next());
		editableImage.addPropertyChangeListener("previousLMEdit", e -> previous());
		editableImage.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// every drag, addition or removal starts with a press, so undo can go back to here
				if (outliers[current].hasSplineGroup())
					editableImage.stackSplines();
			}
		});
	}

	private boolean next() {
		if (current + 1 >= outliers.length)
			return false;
		show(current + 1);
		return true;
	}

	private boolean previous() {
		if (current <= 0)
			return false;
		show(current - 1);
		return true;
	}

	/**
	 * Leaves the current individual and shows the outlier at index.
	 */
	private void show(int index) {
		Individual old = current < 0 ? null : leave();
		current = index;
		// tied to the individual it was built for, like the tiff viewer's
		ip = null;
		firePropertyChange("Changed individuals", old, outliers[current]);
		editableImage.setIndividual(outliers[current]);
		nameLabel.setText("    Editing " + outliers[current].ID + " (" + (current + 1) + " of " + outliers.length + ")");
		validate();
	}

	/**
	 * A modified individual becomes CORRECTED and is saved as its next spline version.
	 * 
	 * @return the current individual
	 */
	private Individual leave() {
		Individual ind = outliers[current];
		if (ind.modified || editableImage.modelModified) {
			ind.modified = false;
			ind.setProcessingStatus(CORRECTED);
			ind.splineVersion++;
			ind.saveData(true);
		}
		return ind;
	}

	/**
	 * Applies a changed spline parameter to the current individual and resplines it from the step
	 * that the parameter is used in. Individuals without a spline group are left alone.
	 */
	public void update(String propertyName, int newValue) {
		Individual ind = outliers[current];
		if (!ind.hasSplineGroup())
			return;
		if (ip == null)
			ip = new ImageProcessing(ind);
		int step;
		switch (propertyName) {
		case "openRadius": ind.splineParameters.openRadius = newValue; step = 1; break;
		case "structElementHeight": ind.splineParameters.structElementHeight = newValue; step = 1; break;
		case "threshold": ind.splineParameters.threshold = newValue; step = 2; break;
		case "fillSize": ind.splineParameters.fillSize = newValue; step = 3; break;
		case "shortCleanSegment": ind.splineParameters.shortCleanSegment = newValue; step = 5; break;
		case "longCleanSegment": ind.splineParameters.longCleanSegment = newValue; step = 6; break;
		default: return;
		}
		if (ind.ready)
			ind.debugged = true;
		editableImage.stackSplines();
		ip.process(step, ind);
		update();
	}

	/**
	 * Shows the spline group of the current individual again, for example after the debug frame
	 * resplined it.
	 */
	public void update() {
		editableImage.setEditableSplineGroup(outliers[current].getSplineGroup());
		editableImage.repaint();
	}
}
