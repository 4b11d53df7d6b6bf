/*
 * Shows a group of individuals as a sortable, filterable table inside an internal window, and
 * turns mouse actions into rejection changes or property-change events. The constructor copies the
 * group into an array, builds an IndividualTableModel over it, wraps that in an IndividualJTable
 * with a TableRowSorter, sizes the columns, and wires up the popup menu, the radio buttons and the
 * sex combo box. Filtering goes through individualFilter, which installs a RowFilter that reads
 * the current radio button and combo selection each time a row is tested. updateIndividual
 * rewrites one model row and enables the outlier option once an outlier appears, and
 * updateAllIndividuals repeats this for each stored individual. Popup actions use the row that
 * maybeShowPopup stores in activeRow before the menu opens.
 */
package kim.bin.bio.wings.individual;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import kim.bin.bio.wings.GlobalVariables;
import kim.bin.bio.wings.WingsInternalFrame;
import kim.bin.bio.wings.WingsStatus;
import kim.bin.bio.wings.fileTypes.CPXFile;
import kim.bio.Sex;
import kim.swing.JTable.DefaultTableHeaderCellRenderer;
import kim.swing.JTable.VerticalTableHeaderCellRenderer;
import kim.util.JGridBag;

public class IndividualFrame extends WingsInternalFrame implements WingsStatus, Sex, ActionListener {
	private static final long serialVersionUID = 1L;

	private JTable table=null;
	private IndividualTableModel individualTableModel=null;
	/**
	 * Array taken from the group at construction, kept so updateAllIndividuals can refresh each
	 * entry in the same order the model rows were built.
	 */
	private Individual[] all=null;
	private JPanel top=new JPanel();
	private JLabel showLabel=new JLabel("Show: ");
    private ButtonGroup showGroup=new ButtonGroup();
    private JRadioButton showAll=new JRadioButton("All");
    private JRadioButton showOutliers=new JRadioButton("Outliers");
    private JRadioButton showUnsplined=new JRadioButton("Unsplined");
    private JComboBox<String> sexesSelection = new JComboBox<String>();
	private TableRowSorter<IndividualTableModel> sorter;
	private boolean hasOutliers=false;
	private JPopupMenu individualPopup=new JPopupMenu();
	private JMenuItem reject=new JMenuItem("Reject");
	private JMenuItem restore=new JMenuItem("Restore");
	private JMenuItem saveAsModel=new JMenuItem("Save as model file");
	private JMenuItem editImage=new JMenuItem("Edit");
	private JMenuItem debugImage=new JMenuItem("Debug");
	/**
	 * View row under the pointer when the popup was last opened, and -1 before that. The menu
	 * actions pass it to table.getValueAt, which takes view indices, so it still points at the
	 * right individual when the table is sorted or filtered.
	 */
	private int activeRow=-1;
	
	public IndividualFrame(IndGroup individuals) {
		super("Individuals");
		
		// When the global lock is set, the frame disposes of itself and returns before anything is
		// built, so table, sorter and the model stay null.
		if (GlobalVariables.individualLock) {
			this.dispose();
			return;
		}
		
		reject.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Column 0 holds the Individual object itself (see setData), so the cell value is
				// cast back to get the record.
				Individual ind=(Individual)table.getValueAt(activeRow, 0);
				ind.setRejected(true);
				// Rewriting the whole row lets the State column switch to "Rejected", or back to
				// the processing status text.
				updateIndividual(ind);
				
			}
		});
		
		restore.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Individual ind=(Individual)table.getValueAt(activeRow, 0);
				ind.setRejected(false);
				updateIndividual(ind);
			}
		});
		
		debugImage.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Individual ind=(Individual)table.getValueAt(activeRow, 0);
				// The frame opens no debug view itself. It fires a property change carrying the
				// individual, and listeners on this frame act on it.
				firePropertyChange("DebugIndividual", null, ind);
			}
		});
		
		editImage.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Individual ind=(Individual)table.getValueAt(activeRow, 0);
				firePropertyChange("EditIndividual", null, ind);
			}
		});
		
		saveAsModel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Individual ind=(Individual)table.getValueAt(activeRow, 0);
				CPXFile.saveModelFile(ind.getSplineGroup());
			}
		});
		
		individualPopup.add(debugImage);
		individualPopup.add(editImage);
		individualPopup.add(reject);
		individualPopup.add(restore);
		individualPopup.addSeparator();
		individualPopup.add(saveAsModel);
		// Only one of reject and restore is shown at a time. maybeShowPopup swaps them for each
		// row according to its rejected flag.
		restore.setVisible(false);
			
		setClosable(false);
		
		content.setLayout(new GridLayout(1, 0));
		
		all=individuals.toArray();
		individualTableModel=new IndividualTableModel(all);		
		table= new IndividualJTable(individualTableModel);

		// With a sorter installed, every table row index below is a view index. JTable.getValueAt
		// converts it to the model row.
		sorter = new TableRowSorter<IndividualTableModel>(individualTableModel);
		table.setRowSorter(sorter);
		
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setToolTipText("Use right-click for options");
		
		TableCellRenderer headerrenderer = new DefaultTableHeaderCellRenderer();
		
		// the first three columns keep their default header
		Enumeration<TableColumn> columns =table.getColumnModel().getColumns();
		for (int x=0; x< 3;x++) {
			columns.nextElement();
		}		
		
		
		VerticalTableHeaderCellRenderer verticalHeaderCellRenderer=new VerticalTableHeaderCellRenderer();
		while (columns. hasMoreElements ()) {
			columns.nextElement().setHeaderRenderer(verticalHeaderCellRenderer);
		}
			   
		// A column's width is the widest cell renderer plus 10, compared with a header size, plus
		// 2. For example, cells up to 50 px give 60. In the first three columns a 40 px header
		// doubles to 80, so the column gets 82. Later columns compare with the header's preferred
		// height instead, because they use the vertical header renderer.
		for (int i = 0; i < table.getColumnCount(); i++) {
			DefaultTableColumnModel colModel = (DefaultTableColumnModel) table.getColumnModel();
			TableColumn col = colModel.getColumn(i);
			int width = 0;

			// Get width of column header
			TableCellRenderer renderer = col.getHeaderRenderer()!=null ? col.getHeaderRenderer() : headerrenderer;
			Component comp=null;			

			// Get maximum width of column data
			for (int r = 0; r < table.getRowCount(); r++) {
				renderer = table.getCellRenderer(r, i);
				comp = renderer.getTableCellRendererComponent(
						table, table.getValueAt(r, i), false, false, r, i);
				width = Math.max(width, 10 + comp.getPreferredSize().width);
			}
			
			// When the table has rows, renderer here is the last cell renderer from the loop. When
			// it has none, it is the header renderer chosen above.
			comp = renderer.getTableCellRendererComponent(
					table, col.getHeaderValue() , false, false, 0,0);
			if (i<3) width = Math.max(width, 2*comp.getPreferredSize().width);
			else width = Math.max(width, comp.getPreferredSize().height);
			// Add margin
			col.setPreferredWidth(width+2);
		}
		
		
		
		table.setPreferredScrollableViewportSize(new Dimension(475, 900));
		table.setFillsViewportHeight(true);     
        
		table.setRowSelectionAllowed(true);

		table.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent me) {
				// A double-click needs a master spline group. Once wingsStatus has reached
				// OUTLIER_SEARCH it asks for an edit, and before that for debugging.
				if (me.getClickCount() == 2) {
					
					System.out.println("Debug at individualFrame");
					if (GlobalVariables.masterSplineGroup==null) {
						JOptionPane.showInternalMessageDialog(IndividualFrame.this, "Please select a cpXFile first !");
						return;
					}
					
					// A double-click below the last row can come before any row is selected.
					if (table.getSelectedRow()<0) return;
					Individual ind=(Individual)table.getValueAt(table.getSelectedRow(), 0);
					if (GlobalVariables.wingsStatus>=OUTLIER_SEARCH) {
						firePropertyChange("EditIndividual", null, ind);
					} else {
					    firePropertyChange("DebugIndividual", null, ind);
					}
	            } else if (me.isPopupTrigger()) { 
	            	maybeShowPopup(me); 
	            }
			}
			
			@Override
			public void mousePressed(MouseEvent me) { 
	            if (me.isPopupTrigger()) { 
	            	maybeShowPopup(me); 
	            }
			}
			
			@Override
			public void mouseReleased(MouseEvent me) { 
	            if (me.isPopupTrigger()) { 
	            	maybeShowPopup(me); 
	            }
			}
	        
	        private void maybeShowPopup(MouseEvent me) { 
	        	
	        	// rowAtPoint gives -1 below the last row, and then no menu appears and activeRow
	        	// is left unchanged.
	        	int row=table.rowAtPoint(me.getPoint());
	        	if (row<0) return;
	        	activeRow=row;
				Individual ind=(Individual)table.getValueAt(activeRow, 0);
	        	if (ind.isRejected()) {
	        		reject.setVisible(false);
	        		restore.setVisible(true);
	        	} else {
	        		reject.setVisible(true);
	        		restore.setVisible(false);
	        	}
	        	individualPopup.show(table, me.getX(), me.getY());
	        }
		});

			
	        // "All" sits at index 0, followed by the name of each sex flagged true in
	        // GlobalVariables.sexes, in index order. The filter matches rows by this text against
	        // Sex.names.
	        sexesSelection.insertItemAt("All", 0);
	        int count=1;
	        for (int x=0; x<GlobalVariables.sexes.length;x++) {
	        	if (GlobalVariables.sexes[x]) {
	           		sexesSelection.insertItemAt(Sex.names[x], count++);
	        	}
	        }
	        sexesSelection.setSelectedIndex(0);
	       
	        showAll.setSelected(true);
	        
	        showAll.setActionCommand("All");
	        showOutliers.setActionCommand("Outliers");
	        showUnsplined.setActionCommand("Unsplined");
	        
	        showAll.addActionListener(this);
	        showOutliers.addActionListener(this);
	        showUnsplined.addActionListener(this);
	        
	        showGroup.add(showAll);
	        showGroup.add(showOutliers);
	        // The outlier option stays disabled until updateIndividual meets an outlier.
	        showOutliers.setEnabled(false);
	        showGroup.add(showUnsplined);
	        
			// The filter is installed once here, with showAll and "All" selected, so every row is
			// visible at first.
			individualFilter();
			
	        top.setLayout(new GridBagLayout());
	        JGridBag.add(top, showLabel , 0, 0, 1, 1);
	        JGridBag.add(top, showAll , 1, 0, 1, 1);
	        JGridBag.add(top, showOutliers , 2, 0, 1, 1);
	        JGridBag.add(top, showUnsplined , 3, 0, 1, 1);
	        JGridBag.add(top, sexesSelection , 4, 0, 1, 1);
	        
	        setLayout(new BorderLayout());
		scrollPane=new JScrollPane(table);
		

		add(scrollPane, BorderLayout.CENTER);
		add(top, BorderLayout.NORTH);
		
		// The listener is added after setSelectedIndex(0), so the initial selection does not run
		// the filter again. Item events come for both deselection and selection, so a change
		// rebuilds the filter twice.
		sexesSelection.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				System.out.println(e);
				individualFilter();				
			}

		});
			

		setSize(475, 900);
		setLocation(650, 0);
		// pack resizes the frame to its preferred size, which comes largely from the 475 by 900
		// viewport set above, so it overrides setSize.
		pack();
		
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	    individualFilter();
	}
	
	private void individualFilter() {
	    // filter by the selected show option and sex
	    RowFilter<IndividualTableModel, Integer> individualFilter = new RowFilter<IndividualTableModel, Integer>() {
	        @Override
	        public boolean include(Entry<? extends IndividualTableModel, ? extends Integer> entry) {

	    	    IndividualTableModel individualTableModel = entry.getModel();
	    	    Individual individual = individualTableModel.getIndividual(entry.getIdentifier());
	    	    
	    	    if (showGroup.getSelection().getActionCommand().equalsIgnoreCase("Outliers") && !individual.isOutlier()) return false;
	    	    if (showGroup.getSelection().getActionCommand().equalsIgnoreCase("Unsplined")) {
	    	    	if (individual.getProcessingStatus()>=IndividualStatus.SPLINED) return false;
	    	    }
	    	    if (((String)sexesSelection.getSelectedItem()).equalsIgnoreCase("All")) return true;
	            else if (Sex.names[individual.sex()].equalsIgnoreCase((String)sexesSelection.getSelectedItem())) return true;
	    	    return false;
	        }
	    };
	    // Setting a new filter makes the sorter re-filter all rows at once.
	    sorter.setRowFilter(individualFilter);
	}	
	
	
	public void updateIndividual(Individual ind) {
		individualTableModel.updateIndividual(ind);
		// Nothing here disables the outlier option again, even after no outliers remain.
		if (ind.isOutlier()) showOutliers.setEnabled(true);
	}
	
	public void updateAllIndividuals(IndGroup individuals) {
		for (int i=0; i<all.length; i++) {
			updateIndividual(all[i]);
		}
	}
	
	public IndGroup getSelectedIndividuals() {
		IndGroup selectedIndividuals=new IndGroup(GlobalVariables.LMDefinition, 2, "Selected");
		// These are view indices. table.getValueAt converts each one, so sorting and filtering do
		// not change which individuals are collected.
		int[] selected=table.getSelectedRows();
		Individual ind=null;
		for (int i=0; i<selected.length; i++) {
			ind=(Individual)table.getValueAt(selected[i], 0);
			selectedIndividuals.put(ind.ID, ind);
		}
		return selectedIndividuals;
	}
}
