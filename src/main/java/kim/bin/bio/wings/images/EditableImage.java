/*
 * Lets the user edit spline control points drawn over an individual's image. setIndividual loads
 * the image and calls setEditableSplineGroup, which builds one clickable circle per control point.
 * A mouse press finds the circle under the cursor, dragging moves both that circle and its spline
 * row, and release snaps landmark end points onto matching splines through estimateLMs. A right
 * click opens a menu to add or remove a control point, stackSplines saves snapshots that undo and
 * reset restore, and key releases are passed on as property changes.
 */
package kim.bin.bio.wings.images;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.Stack;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import kim.bin.bio.wings.GlobalVariables;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.landmark.LandMarkDefinition;
import kim.bin.bio.wings.landmark.LandMarkLocation;
import kim.bin.bio.wings.spline.Spline;
import kim.bin.bio.wings.spline.SplineGroup;

public class EditableImage extends DisplayImage { 

    /** Serial UID.
    */
     private static final long serialVersionUID = 1L;
        
        /**
         * Spline index and point index of the circle grabbed by the last mouse press, or null when
         * the press hit no circle; drag and release only move a point while it is set.
         */
        private int[] splinePointLocation  = null;
        private long timeStamp  = System.currentTimeMillis();
        private double[][] data  = null;
        private Individual individual  =  null;
        /**
         * Snapshots pushed by stackSplines; undo takes the newest one, reset the oldest one.
         */
        private Stack<SplineGroup> splineGroupStack  = 
                new Stack<SplineGroup>();
	private JPopupMenu  popup  = new JPopupMenu();
	private JMenuItem   addControlPointItem  = 
                new JMenuItem("Add control point");
        private JMenuItem   removeControlPointItem  = 
                new JMenuItem("Remove control point");
	/**
	 * Spline targeted by the popup menu items, set on each right click before the menu shows.
	 */
	private int splineNo  = -1;
        /**
         * Last mouse position in image coordinates, shared by the mouse handlers and the add-point
         * action.
         */
        private double x;
        private double y;
        /**
         * Set after a control point is added or removed; cleared again by setEditableSplineGroup
         * and setIndividual.
         */
        public  boolean modelModified  = false;
    
    
        public EditableImage() {
            super();
            
            setMultiColor(true); 

            setEditMode(true);
			
			// Key releases of Z, right arrow and left arrow are only passed on as property changes
			// with old value 0 and the key code as new value, so listeners of this component do
			// the actual undo or navigation.
			addKeyListener(new KeyAdapter() {
                                @Override
				public void keyReleased(KeyEvent e) {
                                    System.out.println(e);
                                    System.out.println(e.getKeyCode());
                                    
					if(e.getKeyCode() == KeyEvent.VK_Z) {
						firePropertyChange("undoLMEdit", 0, e.VK_Z);
                                            }
                                        if(e.getKeyCode() == KeyEvent.VK_RIGHT) {
 						firePropertyChange("nextLMEdit", 0, e.VK_RIGHT);
                                                 }
                                        if(e.getKeyCode() == KeyEvent.VK_LEFT) {
                               	               	firePropertyChange("previousLMEdit", 0, e.VK_LEFT);
                                                }
                                        }
			});
			
			addMouseMotionListener(new MouseMotionAdapter() {
                            @Override
				public void mouseDragged(MouseEvent e) {
					// Screen to image coordinates: with magnification 2 and border 10, a mouse x
					// of 110 gives (110-10)/2 = 50.
					x = (e.getX()-borderWidth)/magnification;
					y = (e.getY()-borderWidth)/magnification;

					if(splinePointLocation != null) {
						// Circle and spline row are updated together so the drawn handle and the
						// spline data stay in step.
						splinePoints[splinePointLocation[0]]
								[splinePointLocation[1]].setCenter(x, y);

                                                
                                                splines.getSpline(splinePointLocation[0]).setEntry(
								splinePointLocation[1], 0, x);
						splines.getSpline(splinePointLocation[0]).setEntry(
								splinePointLocation[1], 1, y);
						repaint();
					}
				}
			});

			addControlPointItem.addActionListener(new ActionListener()
			{
                            @Override
				public void actionPerformed(ActionEvent e) {
                                        // Inserts at the position of the right click that opened
                                        // the menu, then rebuilds all circles because the point
                                        // count changed.
                                        splines.getSpline(splineNo).insertControlPoint(x, y); 
					
					setEditableSplineGroup(splines);
                                        // Must come after setEditableSplineGroup, which clears
                                        // this flag.
                                        modelModified = true;
					repaint();
				}
			});

			removeControlPointItem.addActionListener(new ActionListener() {
                            @Override
				public void actionPerformed(ActionEvent e) {
                                       System.out.println("What the heck is going on?");
                                       System.out.println("splinePointLocation[0]: " + splinePointLocation[0]);
                                       System.out.println("splinePointLocation[1]: " + 
                                                splinePointLocation[1]);
                                       System.out.println("splineNo: " + splineNo);

					// The remove item is only offered when the press hit a circle, so
					// splinePointLocation holds the point to drop.
					splines.getSpline(splineNo).removeControlPoint(
								splinePointLocation[1]);
					
					setEditableSplineGroup(splines);
                                        modelModified = true;
					repaint();
				}
			});

			addMouseListener(new MouseAdapter() {
                            @Override
				public void mousePressed(MouseEvent e) {
					// Each press starts with an empty menu and no grabbed point; the fitting item
					// is added again below depending on what was hit.
					popup.removeAll();
					splinePointLocation = null;
					x = (e.getX()-borderWidth)/magnification;
					y = (e.getY()-borderWidth)/magnification;
					// stop at the first spline point under the cursor
					search:
					for(int x = 0; x < splinePoints.length; x++) {
						for(int y = 0; y < splinePoints[x].length; y++) {
                                                        System.out.println("processing splinepoint (" + x + "," + 
                                                                y + "): " + splinePoints[x][y]);
							if(splinePoints[x][y].contains(
										EditableImage.this.x, EditableImage.this.y)) {
								splinePointLocation = new int[2];
								splinePointLocation[0] = x;
								splinePointLocation[1] = y;
                                                                System.out.println("(LMEdit.pressed) splinePoint(" + 
                                                                        splinePointLocation[0] + ", " + 
                                                                        splinePointLocation[1] + ")");
                                                                break search;
							}
						}
					}
					
					// Only a press with exactly the right button held and no other modifier counts
					// here, unless the platform reports a popup trigger.
					if(e.getModifiersEx() == InputEvent.BUTTON3_DOWN_MASK || 
							e.isPopupTrigger()) {

						if(splinePointLocation == null) {
							// Clicking empty space targets the nearest spline for adding a point;
							// the icon shows that spline's color.
							splineNo = splines.findClosestSpline(x, y);
							splines.getSpline(splineNo);
						
							popup.add(addControlPointItem);
							addControlPointItem.setIcon(makeImageIcon(splineNo));

							popup.show(e.getComponent(), e.getX()+10, 
									e.getY()+10);
						} else {
							popup.add(removeControlPointItem);
							splineNo = splinePointLocation[0];

							removeControlPointItem.setIcon(makeImageIcon(
										splinePointLocation[0]));

							popup.show(e.getComponent(), e.getX()+10, 
									e.getY()+10);
						}
					} else {
						// A left press on a circle starts a drag, shown by the crosshair cursor.
						if(splinePointLocation != null) {
							setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
						}
					}
				}
                            @Override
				public void mouseReleased(MouseEvent e) {
                                    System.out.println(e);
					x = (e.getX()-borderWidth)/magnification;
					y = (e.getY()-borderWidth)/magnification;
					if(splinePointLocation != null) {
						// Marks the individual as changed, stores the final position, then snaps
						// landmark ends before repainting.
						individual.modified = true;
                                                System.out.println("Modified for " + individual.ID + " set to: " + individual.modified); 
						splinePoints[splinePointLocation[0]]
								[splinePointLocation[1]].setCenter(x, y);

						splines.getSpline(splinePointLocation[0]).setEntry(
								splinePointLocation[1], 0, x);
						splines.getSpline(splinePointLocation[0]).setEntry(
								splinePointLocation[1], 1, y);

						estimateLMs();
						
						repaint();
						setCursor(Cursor.getDefaultCursor());
					}
				}
			});
		}

		/**
		 * Builds a 10 by 10 icon: the whole area is filled with the graphics context's starting
		 * color, then an 8 pixel dot is drawn in the spline's color from GlobalVariables.colors,
		 * indexed by spline number.
		 */
		private ImageIcon makeImageIcon(int splineNo) {
			BufferedImage iconImage = new BufferedImage(10, 
					10, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = (Graphics2D) iconImage.getGraphics();
			g.fillRect(0, 0, 10, 10);
			g.setColor(GlobalVariables.colors[splineNo]);
			g.fillOval(1,1, 8, 8);
			return new ImageIcon(iconImage);
		}

		/**
		 * Pushes the result of splineGroupCopy on the individual's current spline group onto the
		 * undo stack.
		 */
		public void stackSplines() {
                    splineGroupStack.push(individual.getSplineGroup().
                            splineGroupCopy());
		}

		public void reset() {
			SplineGroup s  =  null;
			
			if(!splineGroupStack.empty()) {
				// Pops everything and keeps the last popped, the oldest snapshot: after pushes A,
				// B, C the group is restored to A and the stack is left empty.
				while(!splineGroupStack.empty()) {
					s = splineGroupStack.pop();
				}
				individual.setSplineGroup(s);
				splinePoints  =  null;
				setEditableSplineGroup(individual.getSplineGroup());
				repaint();
                        }
		}

		public void undo() {
			if(!splineGroupStack.empty()) {
				// Restores only the most recent snapshot, so each call goes back one stackSplines
				// step.
				individual.setSplineGroup(splineGroupStack.pop());
				setEditableSplineGroup(individual.getSplineGroup());
				repaint();
			}
		}

		/**
		 * For each landmark tied to the start or end of a spline, moves that spline's first or
		 * last control point onto the closest point of the matching spline, updating circle and
		 * spline data together. A landmark with a begin spline is never checked for an end spline;
		 * one with neither, or with no matching spline (-1), is skipped.
		 */
		protected void estimateLMs() {
			LandMarkDefinition LMDef = individual.getLandMarkDefinition();
			LandMarkLocation LMLoc  =  null;
			int splineNo  =  -1;
			int spline2No  =  -1;
			double[] b1, b2;
			int points  =  LMDef.getNoLandMarks(false);
			
			// The loop counter x shadows the mouse field x.
			for(int x  =  0; x < points; x++) {
				LMLoc = LMDef.getLandMarkLocation(x, false);
				
				splineNo = LMLoc.getBeginLocationSplineNo();
				if(splineNo != -1) {
					b1 = splines.getSpline(splineNo).getBeginPoint();
					spline2No = LMLoc.getMatchingSplineNo(splineNo);
					if(spline2No != -1) {
                                            b2 = splines.getSpline(spline2No).getBSplineMath().
                                                    findClosestPoint(b1).getCoordinates();
						splinePoints[splineNo][0].setCenter(b2[0], b2[1]);
						splines.getSpline(splineNo).setEntry(0, 0, b2[0]);
						splines.getSpline(splineNo).setEntry(0, 1, b2[1]);
					}
					spline2No  = -1;
				} else {
					splineNo = LMLoc.getEndLocationSplineNo();
					if(splineNo != -1) {
						b1 = splines.getSpline(splineNo).getEndPoint();
						int endPointNo = splines.getSpline(splineNo).
                                                    getEndPointNo();
						spline2No = LMLoc.getMatchingSplineNo(splineNo);
						if(spline2No != -1) {
                                                    b2 = splines.getSpline(LMLoc.
                                                            getMatchingSplineNo(splineNo)).
                                                            getBSplineMath().findClosestPoint(b1).
                                                            getCoordinates();
							splinePoints[splineNo][endPointNo].setCenter(b2[0], b2[1]);
							splines.getSpline(splineNo).setEntry(endPointNo, 0, b2[0]);
							splines.getSpline(splineNo).setEntry(endPointNo, 1, b2[1]);
						}
						spline2No  = -1;
					}
				}
			}
		}
            
	/**
	 * Replaces the group shown and creates one circle of radius 8 per control point row, with
	 * column 0 as x and column 1 as y; circles are indexed [spline][point] like the spline rows.
	 */
	public void setEditableSplineGroup(SplineGroup splineGroup) {
		splines = splineGroup;
                modelModified = false;
		
		Spline spline  =  null;
		int noSplines  =  splineGroup.getNoSplines();
		splinePoints  = new LMCircle[noSplines][];
		
		for(int x  =  0; x < noSplines; x++) {
			spline  =  splineGroup.getSpline(x);
                        System.out.println(spline);
			int noPoints  =  spline.getRowDimension();
			splinePoints[x]  =  new LMCircle[noPoints];
			data = spline.getData();
				
			for(int y = 0; y < noPoints; y++) {
                            splinePoints[x][y]  =  new LMCircle(data[y][0], 
                                    data[y][1],
                                    8.0);
			}
		}
	}	
	
	/**
	 * Clears the undo stack and the modified flag, shows the raw image, and returns true only when
	 * the individual already has a spline group to edit.
	 */
	public boolean setIndividual(Individual individual) {
            modelModified = false;
		this.individual = individual;
                System.out.println(this.individual);
		splineGroupStack.removeAllElements();
		System.out.println("LMEdit: " + this.individual.getProcessingStatus());
		setImageData(individual.getRawImageData());
		
		if(this.individual.hasSplineGroup()) {
			setEditableSplineGroup(this.individual.getSplineGroup());
			
			repaint();
			return true;
		} else {
			return false;
		}
	}
        
        @Override
        public String toString() {
            // Reads individual.ID, so setIndividual must have run first.
            return "" + individual.ID + " " + super.toString();
        }
}
