/*
 * Shows each stage of the inherited wing image processing side by side in one panel, so the effect
 * of a parameter change can be seen at once. The constructor labels fifteen displays and lays them
 * out in a grid. setIndividual then supplies the individual and raw image, runs processing from
 * the first step and fills every display. update afterwards writes a changed parameter into the
 * individual's spline parameters and reruns processing only from the step that parameter affects,
 * and makeDisplays refreshes the displays from that step onwards.
 */
package kim.bin.bio.wings.debug;

import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import kim.bin.bio.wings.images.DisplayImage;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.splining.EnergyField;
import kim.bin.bio.wings.splining.ImageProcessing;
import kim.image.advanced.convolutionkernels.KernelSizeException;
import kim.util.JGridBag;

public class DebugImageProcessing extends ImageProcessing {

	private DisplayImage originalDisplay = new DisplayImage();
	private DisplayImage invertedDisplay = new DisplayImage();
	private DisplayImage smoothedDisplay = new DisplayImage();
	private DisplayImage openedDisplay = new DisplayImage();
	private DisplayImage thresholdDisplay = new DisplayImage();
	private DisplayImage filledDisplay = new DisplayImage();
	private DisplayImage skeletonDisplay = new DisplayImage();
	private DisplayImage removeShortSegmentDisplay = new DisplayImage();
	private DisplayImage removeLongSegmentDisplay = new DisplayImage();
	private DisplayImage jointsDisplay = new DisplayImage();
	private DisplayImage bestFeatureDisplay = new DisplayImage();
	private DisplayImage overlayDisplay = new DisplayImage();
	private DisplayImage registeredDisplay = new DisplayImage();
	private DisplayImage energyDisplay = new DisplayImage();
	private DisplayImage finalDisplay = new DisplayImage();
	
	private GridBagLayout gb = new GridBagLayout();
	private Font text = new Font("SansSerif", Font.BOLD, 16);
	
	private JPanel images = new JPanel(gb);
	/**
	 * Stays null until setIndividual is called; update checks it and ignores every change made
	 * before then.
	 */
	private Individual ind = null ; 
	
	public DebugImageProcessing() {
		super();
		originalDisplay.setText("Original");
		invertedDisplay.setText("Inverted");
		smoothedDisplay.setText("Median filter applied");
		openedDisplay.setText("Opened");
		thresholdDisplay.setText("Threshold applied");
		filledDisplay.setText("Filled holes");
		skeletonDisplay.setText("Skeletonized");
		removeShortSegmentDisplay.setText("Removed small fragments");
		removeLongSegmentDisplay.setText("Removed larger fragments");
		jointsDisplay.setText("Joint locations");
		overlayDisplay.setText("Raw model + targets");
		bestFeatureDisplay.setText("Best feature locations");
		registeredDisplay.setText("Registred model");
		energyDisplay.setText("Energy field");
		finalDisplay.setText("Fitted model");

		// The fifteen displays fill the grid four cells to a row in processing order, so the
		// fourth row holds only three.
		JGridBag.add(images, originalDisplay, 0,0, 1, 1);
		JGridBag.add(images, invertedDisplay, 1,0, 1, 1);
		JGridBag.add(images, smoothedDisplay, 2, 0, 1, 1);
		JGridBag.add(images, openedDisplay, 3, 0, 1, 1);
		JGridBag.add(images, thresholdDisplay, 0, 1, 1, 1);
		JGridBag.add(images, filledDisplay, 1, 1, 1, 1);
		JGridBag.add(images, skeletonDisplay, 2, 1, 1, 1);
		JGridBag.add(images, removeShortSegmentDisplay, 3, 1, 1, 1);
		JGridBag.add(images, removeLongSegmentDisplay, 0, 2, 1, 1);
		JGridBag.add(images, jointsDisplay, 1, 2, 1, 1);
		JGridBag.add(images, overlayDisplay, 2, 2, 1, 1);
		JGridBag.add(images, bestFeatureDisplay, 3, 2, 1, 1);
		JGridBag.add(images, registeredDisplay, 0, 3, 1, 1);
		JGridBag.add(images, energyDisplay, 1, 3, 1, 1);
		JGridBag.add(images, finalDisplay, 2, 3, 1, 1);
	}
	
	

	/**
	 * Each recognised name sets one field of the individual's spline parameters and reruns
	 * processing from the first step that reads it, so earlier stages keep their images. For
	 * example, "threshold" with 120 stores threshold = 120 and calls makeDisplays(2), which
	 * refreshes the threshold display and every later one, while the inverted, smoothed and opened
	 * displays stay as they were. Unknown names change nothing.
	 */
	public void update(String propertyName, int newValue) {
		System.out.println("update with: " + propertyName);
		if(ind != null) {
			// Both of these parameters restart at step 1, so the inverted and smoothed displays
			// are not redrawn.
			if("openRadius".equals(propertyName) ) {
				ind.splineParameters.openRadius = newValue;
				makeDisplays(1) ;
			} else if("structElementHeight".equals(propertyName)) {
				ind.splineParameters.structElementHeight = newValue;
				makeDisplays(1) ;
			} else if("threshold".equals(propertyName)) {
				ind.splineParameters.threshold = newValue ;
				makeDisplays(2);
			} else if("fillSize".equals(propertyName)) {
				ind.splineParameters.fillSize = newValue ;
				makeDisplays(3);
			}else if("shortCleanSegment".equals(propertyName)) {
				ind.splineParameters.shortCleanSegment = newValue ;
				makeDisplays(5);
			}else if("longCleanSegment".equals(propertyName)) {
				ind.splineParameters.longCleanSegment = newValue ;
				makeDisplays(6);
			}

		} 
		
	}
	
	/**
	 * Set the individual used to get initial data 
	 */
	
	public void setIndividual(Individual individual) {
		// rawData is assigned before makeDisplays(0) because the final display in makeDisplays
		// draws on it. The individual must not be null, since getRawImageData is called on it at
		// once.
		ind = individual ;
		rawData = individual.getRawImageData() ;
		makeDisplays(0) ;
		// makeDisplays never touches the original display, so it is set here once for each
		// individual.
		originalDisplay.setImageData(rawData);
	}
	
	public JPanel getPanel() {
		return images;
	}


	
	// Refreshes every display from the given processing step onwards (cases fall through)
	private void makeDisplays(int start) {
		System.out.println("Make displays invoked with value: " + start);
		// process runs before the switch so that the inherited result fields read below hold the
		// results of this run.
		process(start, ind);
		switch(start) {
		case 0:
			invertedDisplay.setImageData(invertedData);
			invertedDisplay.repaint();
			smoothedDisplay.setImageData(smoothedData);
			smoothedDisplay.repaint();
		case 1:
			openedDisplay.setImageData(openedData);
			openedDisplay.repaint();
		case 2:
			thresholdDisplay.setImageData(thresholdData);
			thresholdDisplay.repaint();
		case 3:
			filledDisplay.setImageData(filledData);
			filledDisplay.repaint();
		case 4:
			skeletonDisplay.setImageData(skeletonData);
			skeletonDisplay.repaint();
		case 5:
			removeShortSegmentDisplay.setImageData(removeShortSegmentData);
			removeShortSegmentDisplay.repaint();
		case 6:
			removeLongSegmentDisplay.setImageData(removeLongSegmentData);
			removeLongSegmentDisplay.repaint();
		// Every start from 0 to 7 falls through to here, so the joints, overlay, best feature,
		// registered, energy and fitted displays are redrawn on each update. A start above 7
		// redraws nothing after processing.
		case 7:
			// These four displays all use the image with long segments removed as background. Each
			// draws a different result from rsm over it, and all but the joints display also show
			// the user's marks.
			jointsDisplay.setImageData(removeLongSegmentData);
			jointsDisplay.setJoints(rsm.getJoints()); 
			jointsDisplay.repaint();
			
			overlayDisplay.setImageData(removeLongSegmentData);
			overlayDisplay.setSplineGroup(rsm.getRawSplineGroup(), false) ;
			overlayDisplay.setUserMarks(ind.getUserMarkCoordinateValues(false, false));
			overlayDisplay.setFeatures(rsm.getFeaturePoints()); 
			overlayDisplay.repaint();
			
			bestFeatureDisplay.setImageData(removeLongSegmentData);
			bestFeatureDisplay.setUserMarks(ind.getUserMarkCoordinateValues(false, false));
			bestFeatureDisplay.setFeatures(rsm.getBestFeaturePoints()); 
			bestFeatureDisplay.repaint();
			
			registeredDisplay.setImageData(removeLongSegmentData);
			registeredDisplay.setSplineGroup(rsm.getRegisteredSplineGroup(), false);
			registeredDisplay.setUserMarks(ind.getUserMarkCoordinateValues(false, false));
			registeredDisplay.repaint();
		
			try {
				// The energy field is built from the opened image. On a KernelSizeException the
				// individual gets status SPLINE_FAILED and this display keeps its previous image.
				energyDisplay.setImageData( new EnergyField(openedData).getEnergyDataInt());
			}catch(KernelSizeException ex) {ind.setProcessingStatus(SPLINE_FAILED); }
			energyDisplay.repaint();
			
			// The fitted spline group from fs is drawn over the raw image rather than over a
			// processed one.
			finalDisplay.setImageData(rawData);
			finalDisplay.setSplineGroup(fs.getFitSplineGroup(), false);
			finalDisplay.setUserMarks(ind.getUserMarkCoordinateValues(false, false));
			finalDisplay.repaint();
		}
	}

	

}
