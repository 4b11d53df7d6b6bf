/*
 * Runs the desktop application for splining wing images and coordinates its internal frames around
 * the shared state in GlobalVariables. The constructor loads wings.properties and the landmark
 * definition, asks for the user's name, builds the control panels and menu, and wires the
 * listeners. Choosing a working directory imports it through loadDirectory, which sets the status
 * and opens the individual list. The Spline button passes through splineAll into
 * procesIndividuals, whose ImageProcessing worker reports each wing to the progress bar, the list
 * and a tiff viewer. GlobalVariables.wingsStatus decides through setButtonsAccess which buttons
 * are enabled, and property change events carry individuals between the parameter, debug, viewer
 * and edit frames.
 */
package kim.bin.bio.wings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.text.NumberFormatter;

import kim.awt.button.JFileChooserButton;
import kim.bin.bio.wings.dataImport.ImportSplineDir;
import kim.bin.bio.wings.debug.DebugFrame;
import kim.bin.bio.wings.fileTypes.CPFilter;
import kim.bin.bio.wings.fileTypes.CPXFile;
import kim.bin.bio.wings.fileTypes.LandMarkDefinitionFile;
import kim.bin.bio.wings.fileTypes.OverlayFilter;
import kim.bin.bio.wings.fileTypes.WingsTiffFilter;
import kim.bin.bio.wings.images.EditFrame;
import kim.bin.bio.wings.images.ImageLoader;
import kim.bin.bio.wings.images.TiffViewerFrame;
import kim.bin.bio.wings.individual.IndGroup;
import kim.bin.bio.wings.individual.Individual;
import kim.bin.bio.wings.individual.IndividualFrame;
import kim.bin.bio.wings.individual.IndividualStatus;
import kim.bin.bio.wings.outliers.Outliers;
import kim.bin.bio.wings.spline.SplineGroup;
import kim.bin.bio.wings.spline.SplinePropertiesFrame;
import kim.bin.bio.wings.splining.ImageProcessing;
import kim.bin.bio.wings.splining.SpliningParameterFrame;
import kim.bin.bio.wings.util.AboutWings;
import kim.bin.bio.wings.util.HTMLFrame;
import kim.bin.bio.wings.util.Mail;
import kim.image.advanced.convolutionkernels.KernelSizeException;
import kim.util.JAbout;
import kim.util.JGridBag;

/**
 * Wings.java
 * - startup of Wings program
 */
public class Wings extends JFrame implements IndividualStatus,WingsStatus,ProcessStatus
{
  /**
   * Shown in the main frame title that createAndShowGUI builds.
   */
  public static String version = "4.00 Beta 2.8";

  private JDesktopPane desktop = new JDesktopPane();
  private MasterControlFrame masterControlFrame = new MasterControlFrame();
  private LogFrame logFrame = new LogFrame();
  /**
   * Static because the static methods reworkCpXList and setCPXFile reach its combo box. It is only
   * created in the constructor, so those calls need a Wings instance to exist first.
   */
  private static SpliningParameterFrame spliningParameterFrame = null;
  /**
   * Null while no viewer is open. The viewer's closed listener sets it back to null, and the
   * listeners below test it to decide whether a viewer is showing.
   */
  private TiffViewerFrame tiffViewerFrame = null;
  private DebugFrame debugFrame = new DebugFrame();
  /**
   * Created on the first working directory selection. The "cp0Changed" listener disposes and
   * replaces it, so it must exist by then.
   */
  private SplinePropertiesFrame splinePropertiesFrame = null;
  private IndividualFrame individualFrame = null;
  /**
   * Set by showEdit and cleared on "Finished Editing". The parameter and debug listeners forward
   * updates to it only while it is non-null.
   */
  private EditFrame editFrame = null;

  private static final long serialVersionUID = 1L;
  private	AboutWings aboutWings = new AboutWings();
  private JAbout about = new JAbout(this,"About Wings",true,aboutWings);
  private GridBagLayout gb = new GridBagLayout();
  private JPanel dirsPanel = new JPanel(gb);
  private JPanel processingPanel = new JPanel(gb);
  private JLabel workDirL = new JLabel("Current working directory:");
  private JLabel ascFileL = new JLabel("ASC file:");
  private JLabel splineFractionL = new JLabel("Fraction to be splined:");
  private JLabel progressBarL = new JLabel("Spline progress:");
  private JLabel workDirLocation = new JLabel("");
  /**
   * Public and static. The constructor sets it to the pattern *.asc, and splineAll logs its text
   * at the start of a run.
   */
  public static JLabel ascFileName = new JLabel("");
  /**
   * The selector is rooted at GlobalVariables.workDirectory as it stands when this field
   * initializer runs, before the constructor sets the directory from user.dir. setDir re-roots it
   * later.
   */
  JFileChooserButton workDirSelector = new JFileChooserButton("Select working directory","WorkDir",GlobalVariables.workDirectory,null,JFileChooser.DIRECTORIES_ONLY,false);
  private JFormattedTextField rescaling, YCorrection, XCorrection;

  /**
   * Offered for the Fraction option. splineAll parses the selected string with Double.parseDouble,
   * so "0.2" becomes 0.2 and is passed to getFraction.
   */
  private String	fractions[] = {"0.05","0.1","0.2","0.3","0.4","0.5","0.75"};
  private JComboBox splineFraction = new JComboBox(fractions);

  /**
   * splineAll compares the selected text case-insensitively against these words, so renaming an
   * entry changes which branch runs.
   */
  private String toBeSplinesOptions[] = {"All","Unsplined","Selected","Outliers","Fraction"};
  private JComboBox toBeSplined = new JComboBox(toBeSplinesOptions);

  private JButton spline = new JButton("Spline");
  private JButton cancelSplining = new JButton("Cancel");
  /**
   * The worker of the latest splining run. Each procesIndividuals call replaces it, and the Cancel
   * button cancels it.
   */
  private ImageProcessing ip = null;

  private JPanel splinePanel = new JPanel(gb);
  private JButton editWings = new JButton("Determine outliers");
  /**
   * Public and static. procesIndividuals sets its range to -1 through size-1 and moves it by the
   * index carried in each "Updated" event.
   */
  public static JProgressBar progressBar = new JProgressBar();

  public int validIndividuals = -1;
  /**
   * Count of outlier searches passed to Outliers.findOutliers. Each press of the outlier button
   * adds one, and clear resets it to zero.
   */
  private int iteration = 0;
  public Outliers outliers = null;
  public boolean finishedSplining = false;
  private int processStatus = 0;

  /**
   * Indexed by debugRequest for console output, so the order must match the values 0 to 3 that the
   * listeners assign.
   */
  public String debugRequestNames[] = {"None","Individual Frame","Tiff Viewer Frame","Edit Frame"};
  public static int debugRequest = 0;
  private boolean startEnabled = false;
  private boolean editWingsEnabled = false;
  private boolean ascFileEnabled = false;
  private boolean logFileEnabled = false;
  private boolean ntsFileEnabled = false;
  /**
   * Holds the individual last announced by an "IndividualSet" event from the parameter frame.
   */
  private Individual currentIndividual = null;

  /**
   * Builds the session in this order: properties, landmark definition, working directory, menu,
   * number fields, panels, desktop, user name, and finally listeners. Because the listeners are
   * attached after the name prompt, an empty or cancelled name ends the process before any of them
   * is wired.
   */
  public Wings(String title) throws FileNotFoundException,IOException
  {
    super(title);
    // Must be created before setDir runs, because setDir roots this frame's cp0 file selector, and
    // before the frame is added to the desktop.
    spliningParameterFrame = new SpliningParameterFrame();
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // props starts as the JVM system properties, so the file's entries are loaded on top of them.
    // The merged set is written back with System.setProperties, which lets later code such as
    // saveProperties read the settings through System.getProperty.
    GlobalVariables.props = System.getProperties();
    try
    {
      System.out.println(System.getProperty("user.dir"));
      GlobalVariables.workDirectory = new File(System.getProperty("user.dir"));
      // wings.properties is read from the process's current directory. A missing file raises
      // FileNotFoundException, which opens the Preferences dialog instead.
      try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(System.getProperty("user.dir"),"wings.properties"))))
      {
        GlobalVariables.props.load(in);
      }
      // Throws when an entry is missing or names a wrong or absent file, which also ends in the
      // Preferences dialog.
      propertiesCheck();
    }
    catch	(FileNotFoundException fnfe)
    {
      new Preferences(this);
    }
    catch (IOException ioe)
    {
      new Preferences(this);
    }
    System.setProperties(GlobalVariables.props);
    // Needs landmark.definition to be set by the file or by Preferences, because new File throws
    // NullPointerException when given a null path.
    GlobalVariables.LMDefinition = LandMarkDefinitionFile.load(new File(GlobalVariables.props.getProperty("landmark.definition")));
    // A saved working.dir replaces user.dir as the working directory. setDir only updates labels
    // and selector roots; the directory is imported only when the user picks one with the
    // selector.
    if (GlobalVariables.props.getProperty("working.dir")!= null)
      setDir(new File(GlobalVariables.props.getProperty("working.dir")));
    ascFileName.setText("*.asc");
    setJMenuBar(makeMenuBar());
    setVisible(true);
    LogFrame.log("Starting Wings!");
    // Grouping is turned off, so a value such as 1000.5 is shown without separators.
    NumberFormat doubleNumberFormat = NumberFormat.getNumberInstance();
    doubleNumberFormat.setGroupingUsed(false);
    NumberFormatter doubleFormatter = new NumberFormatter(doubleNumberFormat);
    doubleFormatter.setMinimum(new Double(-100.0));
    doubleFormatter.setMaximum(new Double(100.0));

    rescaling = new JFormattedTextField(doubleNumberFormat);
    rescaling.setValue(new Double(2.0));
    rescaling.setColumns(5);
    YCorrection = new JFormattedTextField(doubleNumberFormat);
    YCorrection.setValue(new Double(0.986));
    YCorrection.setColumns(5);
    XCorrection = new JFormattedTextField(doubleNumberFormat);
    XCorrection.setValue(new Double(1.0));
    XCorrection.setColumns(5);

    // Status NO_WORKING_DIR leaves only the directory selector usable until loadDirectory applies
    // the status returned by the import.
    setButtonsAccess(NO_WORKING_DIR);

/*--- progress bar ---*/
    progressBar.setBorder(BorderFactory.createLineBorder(Color.darkGray,1));
    progressBar.setBorderPainted(true);
    progressBar.setStringPainted(true);

    new Font(getFont().getFontName(),Font.BOLD,16);
    // Shows user.dir, or the saved working.dir when one was found.
    workDirLocation.setText(GlobalVariables.workDirectory.toString());
    workDirL.setLabelFor(workDirLocation);
    ascFileL.setLabelFor(ascFileName);
    splineFractionL.setLabelFor(splineFraction);
    progressBarL.setLabelFor(progressBar);
//--- Panel for information about current settings of this session
    JGridBag.add(dirsPanel,workDirSelector,0,0,1,1);
    JGridBag.add(dirsPanel,workDirL,0,1,1,1,10,0,0,0);
    JGridBag.add(dirsPanel,workDirLocation,1,1,1,1,10,10,0,0);
    JGridBag.add(dirsPanel,ascFileL,0,2,1,1,10,0,0,0);
    JGridBag.add(dirsPanel,ascFileName,1,2,3,1,10,10,0,0);
//--- Panel for areas where to set paremeters on splining
    JGridBag.add(splinePanel,spline,0,0,1,1,10,0,0,0);
    JGridBag.add(splinePanel,toBeSplined,1,0,1,1,10,10,0,0);
    JGridBag.add(splinePanel,splineFraction,2,0,1,1,10,10,0,0);
//--- Panel with the progress bar of processing and the outlier button
    JGridBag.add(processingPanel,progressBarL,0,0,1,1,10,0,0,0);
    JGridBag.add(processingPanel,progressBar,1,0,1,1,10,10,0,0);
    JGridBag.add(processingPanel,cancelSplining,2,0,1,1,10,10,0,0);
    JGridBag.add(processingPanel,editWings,0,3,2,1,10,0,0,0);
//  Adding individual JPanels
    JGridBag.add(masterControlFrame,dirsPanel,0,0,1,1,15,15,0,15);
    JGridBag.add(masterControlFrame,splinePanel,0,1,1,1,0,15,0,15);
    JGridBag.add(masterControlFrame,processingPanel,0,2,1,1,0,15,15,15);
    System.out.println("dirsPanel.getWidth()" + dirsPanel.getWidth());
    System.out.println("rightPanel.getWidth()" + processingPanel.getWidth());

    // Cancel is shown only while procesIndividuals runs. The fraction combo is shown only while
    // Fraction is the chosen option.
    cancelSplining.setVisible(false);
    splineFraction.setVisible(false);
    // Packing before the frame is added to the desktop gives it its preferred size inside the
    // desktop pane.
    masterControlFrame.pack();
    masterControlFrame.setVisible(true);
    desktop.add(masterControlFrame);
    desktop.add(logFrame);
    desktop.add(spliningParameterFrame);
    desktop.add(debugFrame);
//--  Finally add desktop panel with master control frame contained to the Wings program frame.
    setContentPane(desktop);
    System.out.println("" + getPreferredSize());
    validate();
    pack();
    workDirSelector.requestFocus();
    
    // The name goes into GlobalVariables.spliner. Cancelling returns null, and both null and an
    // empty name end the program with exit code 1.
    GlobalVariables.spliner = JOptionPane.showInputDialog("Please enter your name");
    if ((GlobalVariables.spliner == null) || (GlobalVariables.spliner.equals("")))
      System.exit(1);
/*--	Listeners	--*/
    spline.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseReleased(MouseEvent e)
      {
        // A mouse listener fires on every release, even on a disabled button, so this check keeps
        // a click from starting a run while buttons are off.
        if (spline.isEnabled())
          try
          {
            // At status EDITED or beyond the user must confirm first, because an All or Fraction
            // run deletes the output files of every wing.
            if (GlobalVariables.wingsStatus>=EDITED)
            {
              if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Wings.this,"This operation will remove all edited data! Do you want to continue?","Warning!!!!",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE))
                individualFrame.updateAllIndividuals(splineAll());
            }
            else
              individualFrame.updateAllIndividuals(splineAll());
          }
          catch (KernelSizeException ex)
          {
            // The failure is only logged, so the buttons stay in whatever state splineAll left
            // them.
            Logger.getLogger(Wings.class.getName()).log(Level.SEVERE, null, ex);
          }
      }
    });
    cancelSplining.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseReleased(MouseEvent e)
      {
        // Clears the shared processing flag, then asks the worker to stop; cancel(true) also
        // interrupts its thread if it is running.
        GlobalVariables.processing = false;
        ip.cancel(true);
      }
    });
    toBeSplined.addActionListener(new ActionListener()
    {	public void actionPerformed(ActionEvent e)
      {	JComboBox cb = (JComboBox)e.getSource();
        // Only Fraction needs the fraction combo. Repacking resizes the control frame so that the
        // combo appears or disappears.
        if (((String)cb.getSelectedItem()).equalsIgnoreCase("Fraction"))
        {
          splineFraction.setVisible(true);
          masterControlFrame.pack();
        }
        else
        {
          splineFraction.setVisible(false);
          masterControlFrame.pack();
        }     
      }
    });
    
    // auto outliers determination
    editWings.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseReleased(MouseEvent e)
      {
        // Drops any open viewer before the edit frame opens. The parameter listener forwards
        // slider changes to a viewer before an edit frame, so a lingering viewer would take them.
        if (tiffViewerFrame != null)
        {
          tiffViewerFrame.setVisible(false);
          validate();
          tiffViewerFrame = null;
        }
        // Only statuses from ALL_SPLINED upward run a search; at lower statuses a click does
        // nothing.
        if (GlobalVariables.wingsStatus>=ALL_SPLINED)
        {
          // Incremented before the search, so the first search passes 1.
          iteration++;
          Individual[] outliersArray = Outliers.findOutliers(GlobalVariables.individuals,iteration,false);
          // The status becomes OUTLIER_SEARCH even when no outliers are found, and the else branch
          // re-enables the buttons for that status.
          GlobalVariables.wingsStatus=OUTLIER_SEARCH;
          if (outliersArray != null)
          {
            // Turns off spline and the outlier button while editing. The "Finished Editing"
            // listener turns them back on.
            setButtonsAccess(NO_WORKING_DIR);
            LogFrame.log("EditWings: Number of outliers: "+outliersArray.length);
            // Loads the first outlier into the parameter frame, so its sliders start on the wing
            // the edit frame shows first.
            prepareIndividual(outliersArray[0]);
            showEdit(goodIndividualArray(), outliersArray);
            GlobalVariables.wingsStatus=EDITED;
          }
          else
          {
            JOptionPane.showMessageDialog(Wings.this,"Nothing to do automatic, please use manual outlier edit dialog");
            setButtonsAccess(GlobalVariables.wingsStatus);
          }
          // The list is refreshed whether or not outliers were found.
          individualFrame.updateAllIndividuals(GlobalVariables.individuals);
        }
      }
    });
    // end of auto outliers determination
    workDirSelector.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent e)
      {
        // Runs on every property change the selector sends, whatever its name.
        // newWorkDirectorySelected itself handles a null selection.
        newWorkDirectorySelected();
      }
    });
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        // Closing goes through the confirmation in exit. Because the close operation is
        // DO_NOTHING_ON_CLOSE, answering No keeps the frame open.
        exit();
      }
    });


    spliningParameterFrame.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {System.out.println("Processing event from splining Parameters window: "+evt.getPropertyName());
        // Rebuilds the spline properties frame around the current master spline group. This relies
        // on newWorkDirectorySelected having created that frame already.
        if (evt.getPropertyName().equals("cp0Changed"))
        {
          splinePropertiesFrame.setVisible(false);
          splinePropertiesFrame.dispose();
          splinePropertiesFrame = new SplinePropertiesFrame(GlobalVariables.masterSplineGroup);
          desktop.add(splinePropertiesFrame);
        }
        else
        if (evt.getPropertyName().equals("IndividualSet"))
        {
          currentIndividual = (Individual)evt.getNewValue();
        }
        else
        {
          System.out.println(""+evt.getPropertyName()+" was changed to "+evt.getNewValue());
          // Integer values are forwarded by property name to exactly one frame: the debug frame
          // when it is visible, else the viewer, else the edit frame. Values of other types are
          // only printed.
          if (evt.getNewValue() instanceof Integer)
          {
            if (debugFrame.isVisible())
              debugFrame.update(evt.getPropertyName(),((Integer)evt.getNewValue()).intValue());
            else
            if (tiffViewerFrame != null)
              tiffViewerFrame.update(evt.getPropertyName(),((Integer)evt.getNewValue()).intValue());
            else
            if (editFrame != null)
              editFrame.update(evt.getPropertyName(),((Integer)evt.getNewValue()).intValue());
          }
        }
      }
    });
    // debugRequest records which frame opened the debug frame (1 individual frame, 2 tiff viewer,
    // 3 edit frame), so the update is passed back to that frame. When the viewer was closed, or
    // hidden by the outlier search, it goes to the edit frame if there is one.
    debugFrame.addPropertyChangeListener("DebugFrameClosed" ,new PropertyChangeListener()
     {
       public void propertyChange(PropertyChangeEvent evt)
       {
         // The individual that was left is refreshed in the list, and the one now shown is loaded
         // into the parameter frame.
         processIndividualChangeEvent(evt);
         System.out.println("Debug request was made by: " + debugRequestNames[debugRequest]);
         // For request 1 no frame is escalated to; the list refresh in
         // processIndividualChangeEvent is the only update.
         if ((debugRequest == 2) && (tiffViewerFrame != null))
         {
           System.out.println("Update escalated to Tiff Viewer Frame");
           tiffViewerFrame.update();
         }
         else if ((debugRequest >= 2) && (editFrame != null))
         {
           System.out.println("Update escalated to Edit Frame");
           editFrame.update();
         }
       }
     } );
  }

  /**
   * Checks the preconditions, chooses the group of wings and starts a run. It returns
   * GlobalVariables.individuals at once, while the worker goes on splining in the background, and
   * it also returns that group when nothing was started.
   */
  private IndGroup splineAll() throws KernelSizeException
  {
    try
    {
      if (spline.isEnabled())
      {
        // Turns the buttons off while the checks run. Each path turns them back on: the warning
        // uses WORKING_DIR, errors restore the status, and a started run restores them on DONE.
        setButtonsAccess(NO_WORKING_DIR);
        System.out.println("Wings(start): "+GlobalVariables.cpMasterFile);
        // Messages accumulate. With both items missing the user sees "Please select first a
        // working directory; a *.cp# file;  !".
        String warningText = "Please select first ";
        boolean goahead = true;
        if (GlobalVariables.workDirectory == null)
        {
          goahead = false;
          warningText = warningText + "a working directory; ";
        }
        // Index 0 holds the prompt inserted by clear or reworkCpXList, so a real cp file sits at
        // index 1 or beyond.
        if (spliningParameterFrame.cp0List.getSelectedIndex()<1)
        {
          goahead = false;
          warningText = warningText + "a *.cp# file; ";
        }
        if (goahead)
        {
          // Only All and Fraction start afresh; Unsplined, Outliers and Selected keep the output
          // files and results of the wings they do not spline.
          if (((String)toBeSplined.getSelectedItem()).matches("(?i)All|Fraction"))
            clearIndividuals();
          LogFrame.log("Start: ASC file: "+ascFileName.getText());
          if (((String)toBeSplined.getSelectedItem()).equalsIgnoreCase("All"))
          {
            LogFrame.log("Splining all images, overriding all.");
            // The status is set before the worker starts, because the DONE handler restores the
            // buttons from it.
            GlobalVariables.wingsStatus=ALL_SPLINED;
            procesIndividuals(GlobalVariables.individuals,true);
          }
          else
          if (((String)toBeSplined.getSelectedItem()).equalsIgnoreCase("Outliers"))
          {
            LogFrame.log("Splining all outliers, overriding the outliers.");
            IndGroup outliersTemp = GlobalVariables.individuals.getOutliers();
            // When there are no outliers no run starts and the buttons are restored straight away.
            if (outliersTemp.size()>0)
              procesIndividuals(outliersTemp,true);
              else setButtonsAccess(GlobalVariables.wingsStatus);
          }
          else
          if (((String)toBeSplined.getSelectedItem()).equalsIgnoreCase("Selected"))
          {
            LogFrame.log("Splining selected images, overriding those selected.");
            // Selected does not change wingsStatus, so the buttons return to the previous status
            // when the run is done.
            procesIndividuals(individualFrame.getSelectedIndividuals(),true);
          }
          else
          if (((String)toBeSplined.getSelectedItem()).equalsIgnoreCase("Unsplined"))
          {
            LogFrame.log("Splining all unsplined images, no overriding.");
            GlobalVariables.wingsStatus=ALL_SPLINED;
            procesIndividuals(GlobalVariables.individuals,false);
          }
          else
          if (((String)toBeSplined.getSelectedItem()).equalsIgnoreCase("Fraction"))
          {
            LogFrame.log("Spline a random fraction of the images.");
            GlobalVariables.wingsStatus=PARTIAL_SPLINED;
            // The selected fraction string, for example "0.1", is parsed and handed to
            // getFraction, which picks the wings to spline.
            procesIndividuals(GlobalVariables.individuals.getFraction(Double.parseDouble((String)splineFraction.getSelectedItem())),true);
          }
        }
        else
        {
          JOptionPane.showMessageDialog(this,warningText+" !");
          setButtonsAccess(WORKING_DIR);
        }
      }
    }
    catch	(FileNotFoundException fnfe)
    {
      LogFrame.log("Start: "+fnfe);
      Logger.getLogger(Wings.class.getName()).log(Level.SEVERE, null,fnfe);
      setButtonsAccess(GlobalVariables.wingsStatus);
    }
    catch	(java.io.IOException ioe)
    {
      LogFrame.log("Start: "+ioe);
      Logger.getLogger(Wings.class.getName()).log(Level.SEVERE, null,ioe);
      setButtonsAccess(GlobalVariables.wingsStatus);
    }
    return GlobalVariables.individuals;
  }
//=======================================================================================
  public void procesIndividuals(IndGroup individuals,boolean override) throws KernelSizeException,java.io.IOException
  {
    progressBar.setMinimum(-1);
    // With 50 wings the range is -1 through 49, so the bar shows empty before the first update. An
    // empty group gives a maximum of -1, equal to the minimum.
    progressBar.setMaximum(individuals.size()-1);
    setButtonsAccess(PROCESSING);
    // Parameters are copied into GlobalVariables before the worker is built, so the run uses the
    // frame's settings as they are at the click.
    storeSpliningParameters();
    ip = new ImageProcessing(individuals,override);
    cancelSplining.setVisible(true);
    masterControlFrame.pack();
    GlobalVariables.processing = true;
    ip.execute();
    ip.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        if ("Updated".equalsIgnoreCase(evt.getPropertyName()))
        {
          try
          {
            // The event's old value carries the progress index and its new value the individual
            // just processed.
            progressBar.setValue((Integer)evt.getOldValue());
            individualFrame.updateIndividual((Individual)evt.getNewValue());
            // The viewer is opened on the first update of a run, over that run's group. If the
            // user closed it, the next update opens a new one.
            if (tiffViewerFrame == null)
              showTiffViewer(individuals);
          }
          catch	(java.io.IOException ex)
          {
            Logger.getLogger(Wings.class.getName()).log(Level.SEVERE, null,ex);
          }
        }
        else
          if (SwingWorker.StateValue.DONE.equals(evt.getNewValue()))
          {
            // Every other property is treated as a SwingWorker state change, and only DONE acts.
            // The viewer is created on the first "Updated" event only, so a run that splined none,
            // such as Unsplined when all are splined, may have none to make closable.
            if (tiffViewerFrame != null)
              tiffViewerFrame.setClosable(true);
            setButtonsAccess(GlobalVariables.wingsStatus);
            cancelSplining.setVisible(false);
            GlobalVariables.processing = false;
          }
      }
    });
  }
  
  /**
   * Always disables spline and the outlier button first, then the cases fall through and re-enable
   * cumulatively. 5, 7 and 8 enable everything, 2 and 4 enable spline and the directory selector, and
   * 1 only the selector. 0 and any other value leave both buttons off. The selector is never
   * disabled here.
   */
  private void setButtonsAccess(int wingsStatus)
  {
    spline.setEnabled(false);
    editWings.setEnabled(false);
    System.out.println("Current wing status: "+wingStatusNames[wingsStatus]);
    switch (wingsStatus)
    {
    case ALL_SPLINED:
    case OUTLIER_SEARCH:
    case EDITED:
      editWings.setEnabled(true);
    case WORKING_DIR:
    case PARTIAL_SPLINED:
       spline.setEnabled(true);
    case NO_WORKING_DIR:
      workDirSelector.setEnabled(true);
      break;
    default:
      break;
    }
  }
//=======================================================================================
  private void showTiffViewer(IndGroup showIndividuals) throws java.io.IOException
  {
    tiffViewerFrame = null;
    tiffViewerFrame = new TiffViewerFrame(showIndividuals);
    GlobalVariables.tiffViewerLock = true;
    GlobalVariables.editLock = true;
    GlobalVariables.debugLock = true;
    tiffViewerFrame.setClosable(false);
    tiffViewerFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    tiffViewerFrame.addPropertyChangeListener("SplineIndividual",new PropertyChangeListener()
     {
       public void propertyChange(PropertyChangeEvent evt)
       {
         // Marks the viewer as the requester, then lifts the debug lock only for the duration of
         // showDebug.
         debugRequest = 2;
         GlobalVariables.debugLock = false;
         showDebug(evt);
         GlobalVariables.debugLock = true;
       }
     } );                
     tiffViewerFrame.addPropertyChangeListener("Changed individuals",new PropertyChangeListener()
     {
       public void propertyChange(PropertyChangeEvent evt)
       {
         processIndividualChangeEvent(evt);
       }
     } );
     tiffViewerFrame.addInternalFrameListener(new InternalFrameAdapter()
     {
       @Override
       public void internalFrameClosed(InternalFrameEvent evt)
       {
         // Clears the field so that the next update or the menu item creates a fresh viewer.
         tiffViewerFrame = null;
       }
     });
    desktop.add(tiffViewerFrame);
    tiffViewerFrame.setLocation(550,0);
    tiffViewerFrame.toFront();
    // The parameter frame follows whichever individual the viewer shows first.
    spliningParameterFrame.setIndividual(tiffViewerFrame.getCurrentIndividual());
  }
//=====================================================================================
  private void showEdit(Individual ind)
  {
    Individual singleInd[] = new Individual[1];
    singleInd[0] = ind;
    prepareIndividual(ind);
    showEdit(null,singleInd);
  }
//=======================================================================================
  private void showEdit(Individual[] goodArray,Individual[] outliersArray)
  {
    editFrame = new EditFrame(goodArray,outliersArray);
    GlobalVariables.editLock = true;
    GlobalVariables.tiffViewerLock = true;
    GlobalVariables.debugLock = true;
    editFrame.addPropertyChangeListener("SplineIndividual",new PropertyChangeListener()
     {
       public void propertyChange(PropertyChangeEvent evt)
       {
         debugRequest = 3;
         GlobalVariables.debugLock = false;
         showDebug(evt);
         GlobalVariables.debugLock = true;
       }
     } );                
     // "Finished Editing" re-enables spline and outlier buttons with status 8; slider changes no
     // longer go to the finished frame.
     editFrame.addPropertyChangeListener("Finished Editing",new PropertyChangeListener()
     {
       public void propertyChange(PropertyChangeEvent evt)
       {
         processIndividualChangeEvent(evt);
         setButtonsAccess(EDITED);
         editFrame = null;
       }
     } );
     editFrame.addPropertyChangeListener("Changed individuals",new PropertyChangeListener()
     {
       public void propertyChange(PropertyChangeEvent evt)
       {
         processIndividualChangeEvent(evt);
       }
     } );
    desktop.add(editFrame);
    editFrame.setVisible(true);
  }

  /**
   * The old value is the individual just left, which is refreshed in the list. The new value is
   * the one now shown, which is loaded into the parameter frame. Either may be null and is then
   * skipped.
   */
  private void processIndividualChangeEvent(PropertyChangeEvent evt)
  {
    if (evt.getOldValue() != null)
    {
      individualFrame.updateIndividual((Individual)evt.getOldValue());
    }
    if (evt.getNewValue() != null)
    {
      prepareIndividual((Individual)evt.getNewValue());
    }
  }
  
//=======================================================================================
  public void setDir(File dir)
  {
    GlobalVariables.workDirectory = dir;
    workDirLocation.setText(dir.toString());
    workDirSelector.setRootDir(dir);
    spliningParameterFrame.cp0FileSelector.setRootDir(dir);
  }
//=======================================================================================
  public void newWorkDirectorySelected()
  {
    File selected = workDirSelector.getSelectedFile();
    System.out.println("Changes working directory to: "+selected);
    if (selected != null)
    {
      setDir(selected);
      loadDirectory();
    }
    GlobalVariables.workDirectoryLoaded = true;
    // The master spline group is loaded after the import, and the spline properties frame is then
    // created or pointed at that group.
    spliningParameterFrame.loadMasterSpline();
    if (splinePropertiesFrame == null)
    {
      splinePropertiesFrame = new SplinePropertiesFrame(GlobalVariables.masterSplineGroup);
      desktop.add(splinePropertiesFrame);
    }
    else splinePropertiesFrame.setSplineGroup(GlobalVariables.masterSplineGroup);
    splinePropertiesFrame.pack();
  }
//=======================================================================================
  private void loadDirectory()
  {
    clear();
    processStatus(ImportSplineDir.doIt(GlobalVariables.workDirectory));
    masterControlFrame.pack();
    if (GlobalVariables.individuals != null)
    {
      // The individual lock is lifted only while the list frame is constructed.
      GlobalVariables.individualLock= false;
      individualFrame = new IndividualFrame(GlobalVariables.individuals);
      GlobalVariables.individualLock = true;
      GlobalVariables.debugLock = true;
      GlobalVariables.tiffViewerLock = true;
      GlobalVariables.editLock = true;
      processStatus = 1;
      // The Tiff Viewer menu item becomes usable only once a directory has produced individuals.
      tiffViewerMI.setEnabled(true);
      individualFrame.addPropertyChangeListener("DebugIndividual",new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent evt)
        {
          debugRequest = 1;
          GlobalVariables.debugLock = false;
          showDebug(evt);
          GlobalVariables.debugLock = true;
        }
      });     
      individualFrame.addPropertyChangeListener("EditIndividual",new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent evt)
        {
          GlobalVariables.editLock = false;
          showEdit((Individual)evt.getNewValue());
          GlobalVariables.editLock = true;
        }
      });     
      desktop.add(individualFrame);
      ImageLoader imageLoader = new ImageLoader(GlobalVariables.individuals);
      imageLoader.addPropertyChangeListener(new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent evt)
        {
          // Each "Image loaded" event refreshes that individual's row in the list.
          if ("Image loaded".equalsIgnoreCase(evt.getPropertyName()))
            individualFrame.updateIndividual((Individual)evt.getNewValue());
        }
      });
    }
  }
//=====================================================================================
  private void showDebug(PropertyChangeEvent evt)
  {
    if (!debugFrame.isVisible())
    {
      Individual ind = (Individual)evt.getNewValue();
      prepareIndividual(ind);
      debugFrame.setIndividual(ind);
      debugFrame.setVisible(true);
    }
  }
//=====================================================================================
  private void processStatus(int status)
  {
    setButtonsAccess(status);
    workDirLocation.setText(GlobalVariables.workDirectory+"");
    workDirSelector.setRootDir(GlobalVariables.workDirectory);
    spliningParameterFrame.cp0FileSelector.setRootDir(GlobalVariables.workDirectory);
    GlobalVariables.wingsStatus = status;
    System.out.println("Status: "+status);
    switch (status)
    {
    case EDITED:
      System.out.println("EDITED: 8");  
    case ALL_SPLINED:
      System.out.println("ALL_SPLINED: 5");
    case PARTIAL_SPLINED:
      System.out.println("PARTIAL_SPLINED: 4");
    case WORKING_DIR:
      System.out.println("WORKING_DIR: 2");
      break;
    default:
      break;
    }
  }
  
  
/*------------- start of Menubar section --------------*/
  private JMenuBar menuBar = new JMenuBar();
  private	JMenu fileMenu = new JMenu("File");
  /**
   * Q serves as the mnemonic, and the accelerator set in makeMenuBar adds Ctrl+Q.
   */
  private JMenuItem exitMI = new JMenuItem("Exit",KeyEvent.VK_Q);
  private	JMenuItem preferencesMI = new JMenuItem("Preferences");
  private JMenu individualMenu = new JMenu("Individuals");
  private JMenu splineMenu = new JMenu("Splines");
  private JMenuItem masterSplineMI = new JMenuItem("Generate Master Spline Model");
  private JMenu windowsMenu = new JMenu("Windows");
  private JMenuItem logMI = new JMenuItem("Logging");
  private	JMenuItem tiffViewerMI = new JMenuItem("Tiff Viewer");
  private	JMenuItem splineParametersMI = new JMenuItem("Spline parameters");
  private JMenu helpMenu = new JMenu("Help");
  private	JMenuItem helpMI = new JMenuItem("Help: webpage");
  private	JMenuItem emailMI = new JMenuItem("E-mail");
  private	JMenuItem aboutMI = new JMenuItem("About");
  
  /**
   * Wires and assembles the File, Individuals, Splines, Windows and Help menus. The Individuals
   * menu is added with no items.
   */
  private JMenuBar makeMenuBar()
  {
    preferencesMI.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        new Preferences(Wings.this);
      }
    });
    fileMenu.add(preferencesMI);
    /*-- EXIT --*/
    exitMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,InputEvent.CTRL_MASK));
    exitMI.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        exit();
      }
    });
    fileMenu.add(exitMI);
    
    /*-- Spline --*/
    masterSplineMI.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // When no individual fits the model the user gets a message and nothing is saved.
        SplineGroup mean = meanSplineGroup();
        if (mean == null)
          JOptionPane.showMessageDialog(Wings.this,"No splined individuals that fit the master spline model");
        else
          CPXFile.saveModelFile(mean);
      }
    });
    splineMenu.add(masterSplineMI);
    
    /*-- Windows --*/
    splineParametersMI.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        System.out.println(e);
        // The menu item toggles the frame's visibility.
        spliningParameterFrame.setVisible(!spliningParameterFrame.isVisible());
      }
    });
    windowsMenu.add(splineParametersMI);

    logMI.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        System.out.println(e);
        logFrame.setVisible(!logFrame.isVisible());
      }
    });
    windowsMenu.add(logMI);
    
    // Stays disabled until loadDirectory finds individuals.
    tiffViewerMI.setEnabled(false);
    tiffViewerMI.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        System.out.println(e);
        try
        {
          // Opens a new viewer over all individuals and replaces any viewer reference held before.
          showTiffViewer(GlobalVariables.individuals);
        }
        catch	(java.io.IOException ex)
        {
          Logger.getLogger(Wings.class.getName()).log(Level.SEVERE, null,ex);
        }
      }
    });
    windowsMenu.add(tiffViewerMI);
    
    helpMI.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      {
        new HTMLFrame(Wings.this);
      }
    });
    helpMenu.add(helpMI);
    
    helpMenu.addSeparator();
    helpMenu.add(emailMI);
    emailMI.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      {
        Mail.mailKim();
      }
    });    

    helpMenu.add(aboutMI);
    aboutMI.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      {
        about.setResizable(false);
        about.setVisible(true);
      }
    });
    
    menuBar.add(fileMenu);
    menuBar.add(individualMenu);
    menuBar.add(splineMenu);
    menuBar.add(windowsMenu);
    menuBar.add(helpMenu);
    return menuBar;
  }
  
  /**
   * Uses the label as the action command, so a listener can tell items apart by name.
   */
  public void addMenuItem(Menu parent,String name)
  {
    MenuItem mi = new MenuItem(name);
    mi.setActionCommand(name);
    parent.add(mi);
  }
  public void addMenuItem(Menu parent,String name,int shortCut)
  {
    MenuItem mi = new MenuItem(name,new MenuShortcut(shortCut));
    mi.setActionCommand(name);
    parent.add(mi);
  }
  /*---- end of Menubar section ------*/
//	---------------------------------------------------------------
  private void exit()
  {
  	Object[] options = {"Yes","No"};
  	int back = JOptionPane.showOptionDialog(this,"End Wings session?","Confirmation requested",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[1]);
  	if (back == 0)
    {
      saveAll();
      saveProperties();
      System.exit(0);
    }
  }
  /**
   * The mean of the spline groups of the splined, not rejected, not outlier individuals whose
   * splines have as many control points as those of the master model; null when there are none.
   */
  private SplineGroup meanSplineGroup()
  {
    SplineGroup model = GlobalVariables.masterSplineGroup;
    if ((model == null) || (GlobalVariables.individuals == null))
      return null;
    // The mean starts as a copy of the master model, so the stored model itself is not changed.
    SplineGroup mean = model.splineGroupCopy();
    int n = 0;
    for (Individual ind : GlobalVariables.individuals.values(SPLINED))
    {
      SplineGroup sg = ind.getSplineGroup();
      boolean fits = !ind.isRejected() && !ind.isOutlier() && (sg != null) && (sg.getNoSplines() == model.getNoSplines());
      // A group fits only when each of its splines has as many rows, that is control points, as
      // the model's spline at the same index.
      for (int s=0;fits && s<model.getNoSplines();s++)
        fits = sg.getSpline(s).getRowDimension() == model.getSpline(s).getRowDimension();
      if (!fits)
        continue;
      n++;
      // running mean, so the first group is taken as it is
      for (int s=0;s<model.getNoSplines();s++)
      {
        double[][] data = sg.getSpline(s).getData();
        double[][] m = mean.getSpline(s).getData();
        for (int r=0;r<data.length;r++)
          for (int c=0;c<data[r].length;c++)
            mean.getSpline(s).setEntry(r,c,m[r][c]+(data[r][c]-m[r][c])/n);
      }
    }
    // With no fitting group the model copy is discarded.
    return n == 0 ? null : mean;
  }
  private void saveAll()
  {
    if (GlobalVariables.individuals != null)
      GlobalVariables.individuals.saveAll();
  }
  
//	---------------------------------------------------------------
  public Individual[] goodIndividualArray()
  {
    Individual[] goodArray = new Individual[10];
    Iterator<Individual> i = GlobalVariables.individuals.values().iterator();
    int x = 0;
    while (i.hasNext())
    {
      goodArray[x]=i.next();
      if (goodArray[x].getProcessingStatus() >= SPLINED)
        if (!goodArray[x].isOutlier())
          x++;
      if (x == 10)
        break;
    }
    // the slot after the last good individual may still hold a rejected one
    if (x < goodArray.length)
      goodArray[x] = null;
    return goodArray;
  }
  
/*----------      Properties Section      ----------*/
  private boolean saveProperties()
  {
    System.out.println("Saving properties from wings proper");
  	GlobalVariables.props = new Properties();
  	// Stores the full path of the file, which propertyCheck later expects to name a file called
  	// wings.properties.
  	GlobalVariables.props.setProperty("properties.dir",System.getProperty("user.dir")+File.separator+"wings.properties");
    GlobalVariables.props.setProperty("landmark.definition",System.getProperty("landmark.definition"));
    GlobalVariables.props.setProperty("overlay.store",  System.getProperty("overlay.store"));
    GlobalVariables.props.setProperty("overlay.size",   System.getProperty("overlay.size"));
    GlobalVariables.props.setProperty("overlay.fileType",   System.getProperty("overlay.fileType"));
    // Read back by the constructor at the next start to restore the working directory.
    GlobalVariables.props.setProperty("working.dir",    GlobalVariables.workDirectory.toString());
  	try
  	{
    	try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("user.dir"),"wings.properties")))
    	{
    	  GlobalVariables.props.store(out,"Properties for wings");
    	}
    	return true;
  	}
  	catch	(FileNotFoundException fnfe)
  	{	Logger.getLogger(Wings.class.getName()).log(Level.SEVERE, null,fnfe);
      return false;
  	}
  	catch (IOException ioe)
  	{
    	Logger.getLogger(Wings.class.getName()).log(Level.SEVERE, null,ioe);
      return false;
  	} 
  }
/*---------- Existence checks for properties ----------*/
  private void propertiesCheck() throws FileNotFoundException,IOException
  { 
    propertyCheck("properties.dir","wings.properties");
    propertyCheck("landmark.definition","*.definition");
  }
  private void propertyCheck(String key,String value) throws FileNotFoundException,IOException
  { 
    propertyCheck(key,value,"");
  }
  /**
   * A value containing "*." is checked by extension only: for "*.definition" the extension
   * ".definition" is compared case-insensitively with the end of the path, so fly.DEFINITION
   * passes. Any other value must equal the file name or the alternative, ignoring case. Missing
   * keys raise IOException; absent or wrong files raise FileNotFoundException.
   */
  private void propertyCheck(String key,String value,String alternative) throws FileNotFoundException,IOException
  { 
    if (GlobalVariables.props.getProperty(key) == null)
      throw new IOException("wings.properties lacks entry for "+key);
    else
    {
      String propValue = GlobalVariables.props.getProperty(key);
      File f = new File(propValue);
      if (f.exists())
      {
        if (value.toLowerCase().indexOf("*.")!=-1)
        {
          if (!propValue.toLowerCase().endsWith(value.substring(value.lastIndexOf('.')).toLowerCase()))
            throw new FileNotFoundException("Not a file with extenstion: "+value);
        }
        else 
          if (!((f.getName().equalsIgnoreCase(value))||(f.getName().equalsIgnoreCase(alternative))))
            throw new FileNotFoundException("Incorrect file found: "+propValue+" instead of "+value+" or "+alternative);
      }
      else  throw new FileNotFoundException(f+" not found");
    }
  }
/*---------- Clear all components ----------*/
  public void clear()
  {
    iteration = 0;
    spliningParameterFrame.cp0ListModel.removeAllElements();
    spliningParameterFrame.cp0List.insertItemAt("Please select working directory",0);
    spliningParameterFrame.cp0List.setSelectedIndex(0);
    GlobalVariables.logFileSet = 0;
    GlobalVariables.ntsFileSet = 0;
    GlobalVariables.individuals = null;
    if (individualFrame != null)
      individualFrame.dispose();
  }
  /*---------- Clear all Individuals ----------*/
  private void clearIndividuals()
  {
    FilenameFilter fnf = new CPFilter(false);
    File[] files = GlobalVariables.workDirectory.listFiles(fnf);
    try
    {
      for (int x=0;x<files.length;x++)
        files[x].delete();
    }
    catch (Exception e)
    {
      Logger.getLogger(Wings.class.getName()).log(Level.SEVERE, null,e);
    }
    fnf = new WingsTiffFilter(false);
    files = GlobalVariables.workDirectory.listFiles(fnf);
    try
    {
      for (int x=0;x<files.length;x++)
        files[x].delete();
    }
    catch (Exception e)
    {
      Logger.getLogger(Wings.class.getName()).log(Level.SEVERE, null,e);
    }
    fnf = new OverlayFilter(false);
    files = GlobalVariables.workDirectory.listFiles(fnf);
    try
    {
      for (int x=0;x<files.length;x++)
        files[x].delete();
    }
    catch (Exception e)
    {
      Logger.getLogger(Wings.class.getName()).log(Level.SEVERE, null,e);
    }
    GlobalVariables.individuals.reset();
  }
  
  /**
   * Empties the cp list and inserts the prompt at index 0, which splineAll treats as "no file
   * chosen".
   */
  public static void	reworkCpXList()
  {
    Wings.spliningParameterFrame.cp0List.removeAllItems();
		Wings.spliningParameterFrame.cp0List.insertItemAt("Select CP# file for splining",0);
  }
  /**
   * With one file the list holds two items and that file is selected. A second file makes three
   * items, so the prompt is selected and the user has to choose.
   */
  public static void setCPXFile(int index,String name)
  {
		Wings.spliningParameterFrame.cp0List.insertItemAt(name,index);
		if (spliningParameterFrame.cp0List.getItemCount()>2)
      spliningParameterFrame.cp0List.setSelectedIndex(0);
    else spliningParameterFrame.cp0List.setSelectedIndex(1);
  }

  public void prepareIndividual(Individual ind)
  {
    spliningParameterFrame.setIndividual(ind);
  }

  
  /*---------------------------- MAIN ------------------------------*/
  private static void createAndShowGUI() throws FileNotFoundException,IOException
  {
    System.out.println("Starting Wings");
    Dimension screenSize  = Toolkit.getDefaultToolkit().getScreenSize();
    int inset = 50;
    GlobalVariables.width  = screenSize.width  - inset*2;
  	GlobalVariables.height = (int)(screenSize.height - inset*2.5);
    Wings f = new Wings("Wings (version " + version + ") for the analysis of wing data");
    f.setBounds(inset, inset,GlobalVariables.width, GlobalVariables.height);
  	f.setVisible(true);
  }
  /**
   * Builds the frame on the event dispatch thread. Any exception thrown from the constructor is
   * only logged, and no frame is shown.
   */
  public static void main(String[] args) throws FileNotFoundException,IOException
  {
    //Schedule a job for the event dispatch thread: creating and showing this application's GUI.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        try
        {
          createAndShowGUI();
        }
        catch	(FileNotFoundException ex)
        {
          Logger.getLogger(Wings.class.getName()).log(Level.SEVERE, null,ex);
        }
        catch	(IOException ex)
        {
          Logger.getLogger(Wings.class.getName()).log(Level.SEVERE, null,ex);
        }
      }
    });
  }
/*-- Method for storing Splining Parameters in GlobalVariables --*/
private void storeSpliningParameters()
{
  // Copies the parameter frame's current set into GlobalVariables for the worker to read.
  GlobalVariables.spliningParameters = spliningParameterFrame.getSpliningParameterSet();
}
}
