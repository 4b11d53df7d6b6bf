/*
 * Colours cells of the individual table by the state of the Individual held in column 0 of each
 * row, returning one of three renderers with fixed backgrounds instead of the default one.
 */
package kim.bin.bio.wings.individual;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class IndividualJTable extends JTable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each renderer is a single instance shared by every cell it paints.
	 */
	DefaultTableCellRenderer redCellRenderer=new DefaultTableCellRenderer();
	DefaultTableCellRenderer greenCellRenderer=new DefaultTableCellRenderer();
    DefaultTableCellRenderer yellowCellRenderer=new DefaultTableCellRenderer();
	
    IndividualJTable(TableModel dm) {
        super(dm);

        redCellRenderer.setBackground( Color.red );
        greenCellRenderer.setBackground( Color.green );
        yellowCellRenderer.setBackground( Color.yellow );
        
    }
    
    /**
     * The checks run in order: the Outlier column is yellow when the status is CORRECTED,
     * otherwise red for an outlier. The State column is red on SPLINE_FAILED. Any other cell of a
     * debugged individual is yellow. A corrected outlier therefore shows yellow in column 2.
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
    	
    	Individual ind=(Individual)getValueAt(row, 0);
    	
    	if (column==2) {
    		if (ind.getProcessingStatus()==IndividualStatus.CORRECTED) return yellowCellRenderer;
    		if (ind.isOutlier()) return redCellRenderer;
    	} 
    	
    	if (column==1) {
    		if (ind.getProcessingStatus()==IndividualStatus.SPLINE_FAILED) {
    			return redCellRenderer;
    		}
    	}
    	
    	if (ind.debugged) return yellowCellRenderer;
    	    
        return super.getCellRenderer(row, column);       	
    }
}
