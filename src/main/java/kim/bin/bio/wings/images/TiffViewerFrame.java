package kim.bin.bio.wings.images;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.text.NumberFormatter;

import kim.bin.bio.wings.WingsInternalFrame;
import kim.bin.bio.wings.individual.IndGroup;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.individual.IndividualStatus;
import kim.bin.bio.wings.splining.ImageProcessing;
import kim.util.JGridBag;

/**
 * This class displays the images of the individuals that are stored in this
 * project, next to their spline groups.
 */
public class TiffViewerFrame extends WingsInternalFrame implements
		IndividualStatus {

	private static final long serialVersionUID = 1L;
	private String[] magnifications = { "100%", "125%", "150%", "175%", "200%",
			"225%", "250%", "275%", "300%" };

	private JComboBox magnificationComboBox = new JComboBox(magnifications);

	private JLabel magnificationLabel = new JLabel("Magnification:");
	private JLabel goL = new JLabel("Go to image number:");
	private JFormattedTextField currentNo;
	private JButton next = new JButton("next");
	private JButton previous = new JButton("previous");

	private JButton reject = new JButton("reject");

	private JButton respline = new JButton("respline");

	private GridBagLayout gb = new GridBagLayout();
	private JPanel buttons = new JPanel(gb);
	private JPanel images = new JPanel(gb);

	private DisplayImage originalImage = new DisplayImage();
	private DisplayImage splineImage = new DisplayImage();

	private int current = 0;

	private float magnification = 1;
	private Individual[] allIndividuals = null;

	private ImageProcessing ip = null;

	private JLabel nameLabel = new JLabel("");

	/**
	 * The constructor initializes the class with the individuals that have been
	 * read in by the main program.
	 * 
	 * @param individuals
	 *            - the package of data objects that hold information about all
	 *            individuals.
	 * @throws IOException
	 */
	public TiffViewerFrame(IndGroup individuals) throws IOException {
		super("Tiff Viewer version 2.0");
		// Only individuals with a processing status of 2 or more reach this array, because
		// IndGroup.toArray() filters with toArray(ASC). They come in the group's insertion order.
		allIndividuals = individuals.toArray();
		// Closing only hides the frame, so its current position and magnification remain when it
		// is shown again.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		// the following lines set up the number format fields that make it
		// possible to enter numbers to indicate the next individual that
		// should be viewed.
		NumberFormat intNumberFormat = NumberFormat.getIntegerInstance();
		// Without grouping, numbers like 1234 keep no separator, so Integer.parseInt can read the
		// field's text in the listener below.
		intNumberFormat.setGroupingUsed(false);
		NumberFormatter startformatter = new NumberFormatter(intNumberFormat);
		// The formatter rejects negative numbers. The upper bound is not the array length.
		startformatter.setMinimum(0);
		startformatter.setMaximum(new Integer(Integer.MAX_VALUE));
		currentNo = new JFormattedTextField(startformatter);
		currentNo.setValue(0);
		currentNo.setColumns(5);

		// An empty array makes this throw ArrayIndexOutOfBoundsException, so the group must hold
		// at least one individual with status 2 or more.
		setIndividual(null, allIndividuals[current]);

		setLayout(new GridBagLayout());
		JGridBag.add(images, originalImage, 0, 1, 1, 1);
		JGridBag.add(images, splineImage, 1, 1, 1, 1);

		JGridBag.add(buttons, reject, 0, 0, 1, 1);
		JGridBag.add(buttons, goL, 1, 0, 1, 1);
		JGridBag.add(buttons, currentNo, 2, 0, 1, 1);
		JGridBag.add(buttons, magnificationLabel, 3, 0, 1, 1);
		JGridBag.add(buttons, magnificationComboBox, 4, 0, 1, 1);
		JGridBag.add(buttons, previous, 5, 0, 1, 1);
		JGridBag.add(buttons, next, 6, 0, 1, 1);
		JGridBag.add(buttons, respline, 8, 0, 1, 1);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(images, BorderLayout.CENTER);

		getContentPane().add(buttons, BorderLayout.SOUTH);
		getContentPane().add(nameLabel, BorderLayout.NORTH);

		validate();
		pack();
		setVisible(true);

		respline.addMouseListener(new MouseAdapter() {
			// Listen for button "respline", so that the spline group of the
			// current individual can be recalculated.
			@Override
			public void mouseReleased(MouseEvent e) {
				// A null old value makes the event fire every time, even for the individual sent
				// on the previous press.
				firePropertyChange("SplineIndividual", null,
						allIndividuals[current]);
			}
		});

		next.addMouseListener(new MouseAdapter() {
			/**
			 * This definition is to respond to the push of the next button;
			 * changing the currentIndividual values deals with that.
			 */
			@Override
			public void mouseReleased(MouseEvent e) {
				next();
			}
		});

		previous.addMouseListener(new MouseAdapter() {
			/**
			 * As above, respond to the press of the previous button.
			 */
			@Override
			public void mouseReleased(MouseEvent e) {
				previous();
			}
		});

		reject.addMouseListener(new MouseAdapter() {
			/**
			 * This method listens to the press of the reject button, which
			 * marks the current individual as rejected and moves on to the
			 * next individual, or to the previous one if there is no next.
			 */
			@Override
			public void mouseReleased(MouseEvent e) {
				allIndividuals[current].setRejected(true);
				// On the last individual next() returns false, so the view steps back instead.
				// With a single individual neither call moves.
				if (!next())
					previous();
			}
		});

		magnificationComboBox.addActionListener(new ActionListener() {
			/**
			 * This code creates a listener that will make changes to the image
			 * size when a new magnification is selected
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				String text = (String) magnificationComboBox.getSelectedItem();
				// Drops the trailing '%', e.g. "150%" becomes "150", giving a magnification of
				// 1.5.
				text = text.substring(0, text.length() - 1);
				magnification = Float.parseFloat(text) / 100;
				rescaleImages(magnification);
				// Repacks so the frame grows or shrinks to the rescaled images.
				pack();
			}
		});

		currentNo.addActionListener(new ActionListener() {
			/**
			 * This code receives the number typed in the currentNo text field
			 * and takes that value as the number for the individual that should
			 * be displayed in the viewer.
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				// The typed number is used directly as a zero-based index into allIndividuals.
				int number = Integer.parseInt(e.getActionCommand());
				setIndividual(allIndividuals[current], allIndividuals[number]);
				current = number;
			}
		});

		// Key events go only to the component that holds focus. The same arrow handling is
		// therefore attached to the frame and to each control.
		this.addKeyListener(new KeyAdapter() {
			/**
			 * This code is to respond to keypresses of the arrow buttons, which
			 * should serve the same function as the next and previous buttons.
			 */
			@Override
			public void keyReleased(KeyEvent e) {
				System.out.println("this " + e.getKeyCode());
				if (e.getKeyCode() == KeyEvent.VK_RIGHT)
					next();
				if (e.getKeyCode() == KeyEvent.VK_LEFT)
					previous();
			}
		});

		this.next.addKeyListener(new KeyAdapter() {
			/**
			 * This code is to respond to keypresses of the arrow buttons, which
			 * should serve the same function as the next and previous buttons.
			 */
			@Override
			public void keyReleased(KeyEvent e) {
				System.out.println("next " + e.getKeyCode());
				if (e.getKeyCode() == KeyEvent.VK_RIGHT)
					next();
				if (e.getKeyCode() == KeyEvent.VK_LEFT)
					previous();
			}
		});

		this.previous.addKeyListener(new KeyAdapter() {
			/**
			 * This code is to respond to keypresses of the arrow buttons, which
			 * should serve the same function as the next and previous buttons.
			 */
			@Override
			public void keyReleased(KeyEvent e) {
				System.out.println("previous " + e.getKeyCode());
				if (e.getKeyCode() == KeyEvent.VK_RIGHT)
					next();
				if (e.getKeyCode() == KeyEvent.VK_LEFT)
					previous();
			}
		});

		this.reject.addKeyListener(new KeyAdapter() {
			/**
			 * This code is to respond to keypresses of the arrow buttons, which
			 * should serve the same function as the next and previous buttons.
			 */
			@Override
			public void keyReleased(KeyEvent e) {
				System.out.println("reject " + e.getKeyCode());
				if (e.getKeyCode() == KeyEvent.VK_RIGHT)
					next();
				if (e.getKeyCode() == KeyEvent.VK_LEFT)
					previous();
			}
		});

		this.respline.addKeyListener(new KeyAdapter() {
			/**
			 * This code is to respond to keypresses of the arrow buttons, which
			 * should serve the same function as the next and previous buttons.
			 */
			@Override
			public void keyReleased(KeyEvent e) {
				System.out.println("reject " + e.getKeyCode());
				if (e.getKeyCode() == KeyEvent.VK_RIGHT)
					next();
				if (e.getKeyCode() == KeyEvent.VK_LEFT)
					previous();
			}
		});

		this.magnificationComboBox.addKeyListener(new KeyAdapter() {
			/**
			 * This code is to respond to keypresses of the arrow buttons, which
			 * should serve the same function as the next and previous buttons.
			 */
			@Override
			public void keyReleased(KeyEvent e) {
				System.out.println("reject " + e.getKeyCode());
				if (e.getKeyCode() == KeyEvent.VK_RIGHT)
					next();
				if (e.getKeyCode() == KeyEvent.VK_LEFT)
					previous();
			}
		});

		addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public void internalFrameClosing(InternalFrameEvent e) {
				// The new value is null on closing, which lets listeners tell closing apart from
				// switching individuals.
				firePropertyChange("Changed individuals",
						allIndividuals[current], null);
			}
		});
	}

	/**
	 * This definition is to respond to the push of the next button; changing
	 * the currentIndividual values deals with that.
	 * 
	 * @return false if there is no next individual to show
	 */
	private boolean next() {
		// The bound is checked before the increment, so current always stays a valid index.
		if (current + 1 >= allIndividuals.length)
			return false;
		Individual currentInd = allIndividuals[current];
		// Only individuals with status LOGCHECKED or more are loaded into the view, so current steps over
		// the others, and stays where it is when none of those follows.
		int shown = current;
		Individual nextInd = allIndividuals[++current];
		while (nextInd.getProcessingStatus() < LOGCHECKED && current + 1 < allIndividuals.length)
			nextInd = allIndividuals[++current];
		try {
			if (nextInd.getProcessingStatus() >= LOGCHECKED) {
				setIndividual(currentInd, nextInd);
			} else {
				current = shown;
				return false;
			}
			return true;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	/**
	 * This definition is to respond to the push of the previous button;
	 * changing the currentIndividual values deals with that.
	 * 
	 * @return false if there is no previous individual to show
	 */
	private boolean previous() {
		// Stops at index 0, so current never goes negative.
		if (current <= 0)
			return false;
		Individual currentInd = allIndividuals[current];
		// As in next(), individuals with status below LOGCHECKED are stepped over.
		int shown = current;
		Individual nextInd = allIndividuals[--current];
		while (nextInd.getProcessingStatus() < LOGCHECKED && current > 0)
			nextInd = allIndividuals[--current];
		try {
			if (nextInd.getProcessingStatus() >= LOGCHECKED) {
				setIndividual(currentInd, nextInd);
			} else {
				current = shown;
				return false;
			}
			return true;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	/**
	 * This method reads in the data for the newIndividual.
	 * 
	 * @param oldIndividual
	 *            - The current individual, which is to become the oldIndividual
	 * @param newIndividual
	 *            - The next individual, which is to become the current
	 *            individual.
	 */
	public void setIndividual(Individual oldIndividual, Individual newIndividual) {
		// The ImageProcessing object is tied to the individual it was built for. Clearing it makes
		// update(String, int) build a fresh one for the newly shown individual.
		ip = null;
		// The event fires before the images load. A PropertyChangeSupport event with equal
		// non-null old and new values is not delivered at all, so re-showing the same individual
		// sends nothing.
		firePropertyChange("Changed individuals", oldIndividual, newIndividual);
		originalImage.setImageData(newIndividual.getRawImageData());
		originalImage.setText(newIndividual.ID);
		// The spline view starts from the same raw image. The spline group, if any, is drawn on
		// top of it.
		splineImage.setImageData(newIndividual.getRawImageData());
		if (newIndividual.hasSplineGroup()) {
			splineImage.setSplineGroup(newIndividual.getSplineGroup(), true);
			splineImage.setText("");
		} else
			splineImage.setText("Not yet splined");
		nameLabel.setText("    Viewing " + newIndividual.ID);
		validate();
	}

	/**
	 * This method rescales the images
	 * 
	 * @param magnification
	 */
	public void rescaleImages(float magnification) {
		originalImage.setMagnification(magnification);
		splineImage.setMagnification(magnification);
		validate();
	}

	/**
	 * Applies a changed spline parameter to the current individual and
	 * reprocesses its spline group.
	 * 
	 * @param propertyName
	 *            The name of the parameter that is changed.
	 * @param newValue
	 *            The value after the change.
	 */
	public void update(String propertyName, int newValue) {
		System.out.println("(Tiffviewer) Property name: " + propertyName);
		// Built lazily for the individual shown now and reused for every later parameter change
		// until setIndividual clears it.
		if (ip == null) {
			ip = new ImageProcessing(allIndividuals[current]);
		}

		// processing step from which the spline group is recalculated
		int step = 0;
		// Parameter changes are ignored for individuals that have no spline group yet.
		if (allIndividuals[current].hasSplineGroup()) {
			// Changing a parameter of an individual marked ready flags it as debugged.
			if (allIndividuals[current].ready)
				allIndividuals[current].debugged = true;

			if ("openRadius".equals(propertyName)) {
				allIndividuals[current].splineParameters.openRadius = newValue;
				step = 1;
			} else if ("structElementHeight".equals(propertyName)) {
				allIndividuals[current].splineParameters.structElementHeight = newValue;
				step = 1;
			} else if ("threshold".equals(propertyName)) {
				allIndividuals[current].splineParameters.threshold = newValue;
				step = 2;
			} else if ("fillSize".equals(propertyName)) {
				allIndividuals[current].splineParameters.fillSize = newValue;
				step = 3;
			} else if ("shortCleanSegment".equals(propertyName)) {
				allIndividuals[current].splineParameters.shortCleanSegment = newValue;
				step = 5;
			} else if ("longCleanSegment".equals(propertyName)) {
				allIndividuals[current].splineParameters.longCleanSegment = newValue;
				step = 6;
			}

			splineImage.setSplineGroup(
					ip.process(step, allIndividuals[current]), true);
			splineImage.setText("");
			splineImage.update();
		}
	}

	/**
	 * Redraws the spline group of the current individual.
	 */
	public void update() {
		// Redraws from the spline group stored on the individual, not from ip.
		splineImage.setSplineGroup(
				allIndividuals[current].getSplineGroup(), true);
		splineImage.update();
	}

	public Individual getCurrentIndividual() {
		return allIndividuals[current];
	}
}
