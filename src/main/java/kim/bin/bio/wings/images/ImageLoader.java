/*
 * Loads raw image data for every individual of a group on a background thread, started as soon as
 * the loader is constructed, firing an "Image loaded" property change with each individual as new
 * value.
 */
package kim.bin.bio.wings.images;

import javax.swing.SwingWorker;

import kim.bin.bio.wings.individual.IndGroup;
import kim.bin.bio.wings.individual.Individual;

public class ImageLoader extends SwingWorker<Individual[], Object> {
	
	private IndGroup individuals;
	
	public ImageLoader(IndGroup individuals) {
		this.individuals = individuals;
		execute();
	}

	@Override
	protected Individual[] doInBackground() throws Exception {
		Individual[] allIndividuals = individuals.toArray();
		for (Individual ind : allIndividuals) {
			ind.loadRawImageData();
			firePropertyChange("Image loaded", null, ind);
		}
		return allIndividuals;
	}

}
