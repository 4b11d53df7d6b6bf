/*
 * Holds one row of display values per individual. Column 0 is the Individual itself, followed by
 * its state text, its outlier mark, its Procrustes distance and six spline parameters. Rows are
 * filled from the given array in order, so a row index equals an array index, and getIndividual
 * relies on this. The update methods find a row by a linear ID match, rewrite its cells and fire
 * change events so the table repaints.
 */
package kim.bin.bio.wings.individual;

import javax.swing.table.AbstractTableModel;

class IndividualTableModel extends AbstractTableModel implements IndividualStatus {
	private static final long serialVersionUID = 1L;

	private Individual[] allIndividuals=null;
	private Object[][] data=null;
    private String[] columnNames = {"ID", "State", "Outlier", "Procrustes Distance", "Open radius", "Structural element height", "Threshold", "Fill size", "Short clean segment length",
                        "Long clean segment length"};

   IndividualTableModel(Individual[] individuals) {
	   allIndividuals=individuals;
	   // The 10 here matches the number of entries in columnNames.
	   data=new Object[allIndividuals.length][10];
	   System.out.println("Data matrix given to Individual frame (" +data.length + ", " + columnNames.length + ")");
	   
	   for (int x=0; x< allIndividuals.length; x++) {
		   setData(x, allIndividuals[x]);
	   }
   }

   @Override
   public String getColumnName(int col) {
        return columnNames[col];
   }

   @Override
   public int getRowCount() {
        return data.length;
   }

   @Override
   public int getColumnCount() {
        return columnNames.length;
   }

   @Override
   public Object getValueAt(int row, int col) {
        return data[row][col];
   }

   @Override
   public boolean isCellEditable(int row, int col) {
           // No cell is editable from the table, but code can still change cells through
           // setValueAt.
           return false;
   }

   @Override
   public void setValueAt(Object value, int row, int col) {
       data[row][col] = value;
       fireTableCellUpdated(row, col);

   }
   
   /**
    * ID is a model row index, as the row filter passes it, not the individual's ID field.
    */
   public Individual getIndividual(Integer ID) {
       System.out.println(ID.intValue());
	   return allIndividuals[ID.intValue()];
   }

	public void setIndividualStatus(Individual ind) {
		for (int i=0; i<data.length; i++) {
			// Only the first row with an equal ID changes. If no row matches, nothing changes and
			// no event fires.
			if (((Individual)data[i][0]).ID.equals(ind.ID)) {
				data[i][1]=stateText(ind);
				fireTableCellUpdated(i, 1);
				return;
			}
		}
	}
	
	public void setOutlier(Individual ind) {
		for (int i=0; i<data.length; i++) {
			if (((Individual)data[i][0]).ID.equals(ind.ID)) {
				data[i][2]=outlierText(ind);
				fireTableCellUpdated(i, 2);
				return;
			}
		}
	}
	
	
	/**
	 * Returns the updated model row index, or -1 when no row has this ID.
	 */
	public int updateIndividual(Individual ind) {
		for (int i=0; i<data.length; i++) {
			if (((Individual)data[i][0]).ID.equals(ind.ID) ) {
				setData(i, ind);
				fireTableRowsUpdated(i, i);				
				return i;
			}
		}
		return -1;
	}
	
	private void setData(int x, Individual ind) {
		data[x][0]=ind;
		data[x][1]=stateText(ind);
		data[x][2]=outlierText(ind);
		data[x][3]=ind.procrustesDistance;
		data[x][4]=ind.splineParameters.openRadius;
		data[x][5]=ind.splineParameters.structElementHeight;
		data[x][6]=ind.splineParameters.threshold;
		data[x][7]=ind.splineParameters.fillSize;
		data[x][8]=ind.splineParameters.shortCleanSegment;
		data[x][9]=ind.splineParameters.longCleanSegment;
		
	}

	private static String stateText(Individual ind) {
		// The rejected flag takes precedence. Otherwise the processing status is used as an index
		// into stringValues.
		return ind.isRejected() ? "Rejected" : stringValues[ind.getProcessingStatus()];
	}

	private static String outlierText(Individual ind) {
		return ind.isOutlier() ? "Yes" : "";
	}

}
