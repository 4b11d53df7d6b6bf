/*
 * Builds a fixed-size internal window with six integer sliders that edit the splining parameters,
 * and a combo box of master '.cp0' spline files. Each slider change is written to the shared
 * GlobalVariables.spliningParameters. When an individual is attached through setIndividual and its
 * value differs, the change is also written to that individual and followed by a property-change
 * event named after the parameter. Picking a file with the chooser button runs changeCp0File,
 * which brings the file into the work directory through cp0copy and inserts its path just below
 * the placeholder. Selecting an entry then reads that file into GlobalVariables.masterSplineGroup
 * through loadMasterSpline and fires "cp0Changed".
 */
package kim.bin.bio.wings.splining;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import kim.awt.button.JFileChooserButton;
import kim.awt.composite.JSliderIntegerPanel;
import kim.bin.bio.wings.GlobalVariables;
import kim.bin.bio.wings.LogFrame;
import kim.bin.bio.wings.WingsInternalFrame;
import kim.bin.bio.wings.fileTypes.CPXFile;
import kim.bin.bio.wings.individual.Individual;
import kim.io.file.FileCopy;
import kim.util.JGridBag;

public class SpliningParameterFrame extends WingsInternalFrame {
	private static final long serialVersionUID = 1L;

	private JLabel thresholdL = new JLabel("Threshold:");
	private JLabel openRadiusL = new JLabel("Open radius:");
	private JLabel strucElementL = new JLabel("Structural element height:");
	private JLabel fillSizeL = new JLabel("Fill size:");
	private JLabel shortCleanSegmentL = new JLabel("Short clean segment length:");
	private JLabel longCleanSegmentL = new JLabel("Long clean segment length:");
	private JLabel rescalingL = new JLabel("Default (2) rescaling related to image resizing:");
	private JLabel YCorrectionL = new JLabel("Camera distortion in Y-direction (1 for absent):");
	private JLabel XCorrectionL = new JLabel("Camera distortion in X-direction (1 for absent):");
	private JSliderIntegerPanel openRadiusSlider = new JSliderIntegerPanel(0, 10, 3, 5, 1);
	private JSliderIntegerPanel strucElementSlider = new JSliderIntegerPanel(0, 40, 15, 10, 1);
	private JSliderIntegerPanel thresholdSlider = new JSliderIntegerPanel(0, 40, 7, 10, 1);
	private JSliderIntegerPanel fillSizeSlider = new JSliderIntegerPanel(0, 300, 80, 100, 10);
	private JSliderIntegerPanel shortCleanSegmentSlider = new JSliderIntegerPanel(0, 40, 5, 10, 1);
	private JSliderIntegerPanel longCleanSegmentSlider = new JSliderIntegerPanel(0, 40, 8, 10, 1);
	private JButton reset = new JButton("Reset parameters");
	private ButtonGroup frequentUsedSets = new ButtonGroup();
	/**
	 * Labelled with the toString of the sliders' starting values; the sliders are declared above,
	 * so they already exist when this initializer runs.
	 */
	private JRadioButton set1 = new JRadioButton(getSpliningParameterSet().toString());
	private JRadioButton set2 = new JRadioButton("");
	private JRadioButton set3 = new JRadioButton("");
	private JRadioButton set4 = new JRadioButton("");
	private JPanel parameterSetPanel = new JPanel(gb);
	private JLabel cp0ListL = new JLabel("Known master '.cp#' files:");
	/**
	 * Static, so every instance of this frame shares one list of known file paths, and checkCP0
	 * searches this shared list.
	 */
	public static final DefaultComboBoxModel cp0ListModel = new DefaultComboBoxModel();
	public JComboBox cp0List = new JComboBox(cp0ListModel);
	public JFileChooserButton cp0FileSelector = new JFileChooserButton("cp0File", GlobalVariables.workDirectory, CPXFile.getFilter(), JFileChooser.FILES_AND_DIRECTORIES, false);
	/**
	 * Stays null until setIndividual is called; while null, slider changes reach only the global
	 * parameters.
	 */
	private Individual currentIndividual = null;

	public SpliningParameterFrame() {
		super("Splining parameters");
		setResizable(false);
		// The placeholder sits at index 0; changeCp0File inserts real paths at index 1, so the
		// newest file is listed directly below it.
		cp0List.insertItemAt("Please select working directory", 0);
		cp0List.setSelectedIndex(0);
		frequentUsedSets.add(set1);
		frequentUsedSets.add(set2);
		frequentUsedSets.add(set3);
		frequentUsedSets.add(set4);
		JGridBag.add(parameterSetPanel, set1, 0, 0, 1, 1, 0, 0, 0, 0);
		JGridBag.add(parameterSetPanel, set2, 1, 0, 1, 1, 0, 0, 0, 0);
		JGridBag.add(parameterSetPanel, set3, 0, 1, 1, 1, 0, 0, 0, 0);
		JGridBag.add(parameterSetPanel, set4, 1, 1, 1, 1, 0, 0, 0, 0);
		JGridBag.add(content, cp0ListL, 0, 0, 1, 1, 15, 15, 0, 0);
		JGridBag.add(content, cp0List, 2, 0, 1, 1, 15, 0, 15, 0);
		JGridBag.add(content, cp0FileSelector, 3, 0, 1, 1, 15, 0, 15, 15);
		JGridBag.add(content, openRadiusL, 0, 1, 1, 1, 0, 15, 0, 0);
		JGridBag.add(content, openRadiusSlider, 2, 1, 2, 1, 0, 0, 15, 15);
		JGridBag.add(content, strucElementL, 0, 2, 1, 1, 0, 15, 0, 0);
		JGridBag.add(content, strucElementSlider, 2, 2, 2, 1, 0, 0, 15, 15);
		JGridBag.add(content, thresholdL, 0, 3, 1, 1, 0, 15, 0, 0);
		JGridBag.add(content, thresholdSlider, 2, 3, 2, 1, 0, 0, 15, 15);
		JGridBag.add(content, fillSizeL, 0, 4, 1, 1, 0, 15, 0, 0);
		JGridBag.add(content, fillSizeSlider, 2, 4, 2, 1, 0, 0, 15, 15);
		JGridBag.add(content, shortCleanSegmentL, 0, 5, 1, 1, 0, 15, 0, 0);
		JGridBag.add(content, shortCleanSegmentSlider, 2, 5, 2, 1, 0, 0, 15, 15);
		JGridBag.add(content, longCleanSegmentL, 0, 6, 1, 1, 0, 15, 0, 0);
		JGridBag.add(content, longCleanSegmentSlider, 2, 6, 2, 1, 0, 0, 15, 15);
		JGridBag.add(content, reset, 0, 8, 1, 1, 0, 15, 15, 15);
		// Each preset button passes its position, 1 to 4, to changeSettings.
		set1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeSettings(1);
			}
		});
		set2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeSettings(2);
			}
		});
		set3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeSettings(3);
			}
		});
		set4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeSettings(4);
			}
		});
		reset.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				thresholdSlider.reset();
				openRadiusSlider.reset();
				strucElementSlider.reset();
				fillSizeSlider.reset();
				shortCleanSegmentSlider.reset();
				longCleanSegmentSlider.reset();
			}
		});
		// Listens to every property of the chooser button, not one named property, so
		// changeCp0File may run on unrelated changes; it returns without effect while no file is
		// selected.
		cp0FileSelector.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				changeCp0File();
			}
		});
		// JComboBox reports both the deselected and the selected item, so this can run twice per
		// change; each run reads whatever is currently selected. Nothing loads until the work
		// directory is marked loaded.
		cp0List.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (GlobalVariables.workDirectoryLoaded) {
					loadMasterSpline();
					firePropertyChange("cp0Changed", null, GlobalVariables.cpMasterFile);
				}
			}
		});
		// All six sliders follow this pattern: the global value is always overwritten, but the
		// individual is written and the event fired only when its value differs. Re-applying an
		// individual's own values therefore fires no per-parameter event. The old value is passed
		// as null.
		thresholdSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				GlobalVariables.spliningParameters.threshold = thresholdSlider.getValue();
				if ((currentIndividual != null) && (currentIndividual.splineParameters.threshold != thresholdSlider.getValue())) {
					currentIndividual.splineParameters.threshold = thresholdSlider.getValue();
					firePropertyChange("threshold", null, Integer.valueOf(currentIndividual.splineParameters.threshold));
				}
			}
		});
		openRadiusSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				GlobalVariables.spliningParameters.openRadius = openRadiusSlider.getValue();
				if ((currentIndividual != null) && (currentIndividual.splineParameters.openRadius != openRadiusSlider.getValue())) {
					currentIndividual.splineParameters.openRadius = openRadiusSlider.getValue();
					firePropertyChange("openRadius", null, Integer.valueOf(currentIndividual.splineParameters.openRadius));
				}
			}
		});
		strucElementSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				GlobalVariables.spliningParameters.structElementHeight = strucElementSlider.getValue();
				if ((currentIndividual != null) && (currentIndividual.splineParameters.structElementHeight != strucElementSlider.getValue())) {
					currentIndividual.splineParameters.structElementHeight = strucElementSlider.getValue();
					firePropertyChange("structElementHeight", null, Integer.valueOf(currentIndividual.splineParameters.structElementHeight));
				}
			}
		});
		fillSizeSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				GlobalVariables.spliningParameters.fillSize = fillSizeSlider.getValue();
				if ((currentIndividual != null) && (currentIndividual.splineParameters.fillSize != fillSizeSlider.getValue())) {
					currentIndividual.splineParameters.fillSize = fillSizeSlider.getValue();
					firePropertyChange("fillSize", null, Integer.valueOf(currentIndividual.splineParameters.fillSize));
				}
			}
		});
		shortCleanSegmentSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				GlobalVariables.spliningParameters.shortCleanSegment = shortCleanSegmentSlider.getValue();
				if ((currentIndividual != null) && (currentIndividual.splineParameters.shortCleanSegment != shortCleanSegmentSlider.getValue())) {
					currentIndividual.splineParameters.shortCleanSegment = shortCleanSegmentSlider.getValue();
					firePropertyChange("shortCleanSegment", null, Integer.valueOf(currentIndividual.splineParameters.shortCleanSegment));
				}
			}
		});
		longCleanSegmentSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				GlobalVariables.spliningParameters.longCleanSegment = longCleanSegmentSlider.getValue();
				if ((currentIndividual != null) && (currentIndividual.splineParameters.longCleanSegment != longCleanSegmentSlider.getValue())) {
					currentIndividual.splineParameters.longCleanSegment = longCleanSegmentSlider.getValue();
					firePropertyChange("longCleanSegment", null, Integer.valueOf(currentIndividual.splineParameters.longCleanSegment));
				}
			}
		});
		pack();
		// Pins the frame to the top edge, 15 pixels in from the right of GlobalVariables.width;
		// e.g. width 1280 and frame width 400 give x = 865.
		setLocation((GlobalVariables.width - this.getWidth() - 15), 0);
		validate();
		setVisible(true);
	}

	private void changeSettings(int setIndex) {
	}

	/**
	 * ind must not be null, since it is dereferenced at once. Individuals without their own
	 * parameters get defaults first, so the sliders always have values to show.
	 */
	public void setIndividual(Individual ind){
		currentIndividual = ind;
		if (currentIndividual.hasIndividualSplineParameters==false){
			currentIndividual.setDefaultParameters();
		}
		// ready is false while the six sliders are set and becomes true only after all of them
		// hold this individual's values.
		currentIndividual.ready = false;
		thresholdSlider.setValue(ind.splineParameters.threshold);
		openRadiusSlider.setValue(ind.splineParameters.openRadius);
		strucElementSlider.setValue(ind.splineParameters.structElementHeight);
		fillSizeSlider.setValue(ind.splineParameters.fillSize);
		shortCleanSegmentSlider.setValue(ind.splineParameters.shortCleanSegment);
		longCleanSegmentSlider.setValue(ind.splineParameters.longCleanSegment);
		currentIndividual.ready = true;
		// Fired last, once the sliders and the individual agree.
		firePropertyChange("IndividualSet", null, ind);
	}

	/**
	 * Runs after a file is picked; a null result from cp0copy means nothing new is listed.
	 */
	public void changeCp0File() {
		File addedCP0 = cp0FileSelector.getSelectedFile();
		if (addedCP0 != null) {
			LogFrame.log("Manually selected " + GlobalVariables.workDirectory);
			File newCP0 = cp0copy(addedCP0);
			if (newCP0 != null) {
				// Selecting the new entry triggers the combo box item listener, which loads the
				// file as the master spline if the work directory is loaded.
				cp0List.insertItemAt(newCP0.toString(), 1);
				cp0List.setSelectedIndex(1);
			}
		}
	}

	/**
	 * Returns the path to add to the list, or null when nothing should be added. A file from
	 * another directory is copied into the work directory under its own name, or under a name the
	 * user picks if that name is taken. A file already in the work directory is returned only if
	 * it is not listed yet.
	 */
	public File cp0copy(File source) {
		System.out.println("Add this file: "+source);
		String sourceDir = source.getParent();
		String sourceFilename = source.getName();
		File newCP0 = new File(GlobalVariables.workDirectory,sourceFilename);
		// Compares path strings, so the same directory written differently counts as another
		// directory.
		if (!GlobalVariables.workDirectory.toString().equals(sourceDir)) {
			System.out.println("Alien detected: assimilate");
			if (newCP0.exists()) {
				System.out.println("Alien detected: assimilation failed because of doubling");
				// Ask for another name until a free one is chosen or the user gives up
				while (true) {
					System.out.println("Alien detected: try to find new name!");
					JFileChooser newName = new JFileChooser(GlobalVariables.workDirectory);
					newName.setFileSelectionMode(JFileChooser.FILES_ONLY);
					newName.setDialogTitle("Select a name for the new *.cpX file!");
					newName.setFileFilter(CPXFile.getFilter());
					if (newName.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
						return null;
					}
					File newSelected = newName.getSelectedFile();
					if (newSelected != null) {
						String selected = newSelected.toString();
						System.out.println("Selected file (1): " + selected);
						// Appends the extension when ".cp0" occurs nowhere in the path; e.g.
						// "wing" becomes "wing.cp0", while "wing.cp0" is kept as is.
						if (selected.lastIndexOf(".cp0") == -1) {
							selected = selected + ".cp0";
							newSelected = new File(selected);
						}
						System.out.println("Selected file (2): " + selected);
						if (newSelected.exists()) {
							// Each answer leads somewhere different: YES overwrites, CANCEL leaves
							// the loop, and NO or closing the dialog asks for a name again.
							int result = JOptionPane.showInternalConfirmDialog(this, "Replace existing file?", "Confirmation requested", JOptionPane.YES_NO_CANCEL_OPTION);
							System.out.println(result);
							if (result == JOptionPane.YES_OPTION) {
								System.out.println("This is YES, does return null because the name has not changed");
								// The overwritten file's path may already be listed, so null is
								// returned and no entry is inserted.
								FileCopy.plain(source, newSelected);
								return null;
							} else if (result == JOptionPane.CANCEL_OPTION) {
								System.out.println("This is CANCEL, exit dialog and do nothing");
								// Leaves the loop, which falls through to the final return null.
								break;
							} else {
								System.out.println("This is NO, let it run again");
							}
						} else {
							// The free name gets the copy, and the result of FileCopy.plain
							// becomes the new list entry.
							return FileCopy.plain(source, newSelected);
						}
					}
				}
			} else {
				return FileCopy.plain(source, newCP0);
			}
		} else if (checkCP0(source) == -1) {
				// Only files not yet in the shared model are returned; an already listed one
				// yields null, so no duplicate is inserted.
				return source;
		}
		return null;
	}

	public int checkCP0(File f) {
		// Matches the exact path string and returns -1 when the path is absent.
		return cp0ListModel.getIndexOf(f.toString());
	}

	/**
	 * Stores the selected entry as the master file name and reads it with the landmark definition.
	 * If reading fails, both globals are reset to null, and the log then shows "null".
	 */
	public void loadMasterSpline() {
		try {
			GlobalVariables.cpMasterFile = (String)cp0List.getSelectedItem();
			if(GlobalVariables.cpMasterFile != null){
				GlobalVariables.masterSplineGroup = CPXFile.read(new File(GlobalVariables.cpMasterFile), GlobalVariables.LMDefinition);
			}
		} catch(FileNotFoundException ex){
			GlobalVariables.cpMasterFile = null;
			GlobalVariables.masterSplineGroup = null;
		} catch(IOException ex){
			GlobalVariables.cpMasterFile = null;
			GlobalVariables.masterSplineGroup = null;
		}
		LogFrame.log("Selected \""+GlobalVariables.cpMasterFile+ "\" from the cp0List");
	}

	public SpliningParameterSet getSpliningParameterSet() {
		// Builds a new set from the current slider positions on each call; the constructor expects
		// openRadius first and threshold third.
		return new SpliningParameterSet(openRadiusSlider.getValue(), strucElementSlider.getValue(), thresholdSlider.getValue(), fillSizeSlider.getValue(), shortCleanSegmentSlider.getValue(), longCleanSegmentSlider.getValue());
	}

	/**
	 * Moves only the sliders; the global and individual values follow through the slider change
	 * listeners above.
	 */
	public void setSpliningParameterSet(SpliningParameterSet sps) {
		thresholdSlider.setValue(sps.threshold);
		openRadiusSlider.setValue(sps.openRadius);
		strucElementSlider.setValue(sps.structElementHeight);
		fillSizeSlider.setValue(sps.fillSize);
		shortCleanSegmentSlider.setValue(sps.shortCleanSegment);
		longCleanSegmentSlider.setValue(sps.longCleanSegment);
	}
}
