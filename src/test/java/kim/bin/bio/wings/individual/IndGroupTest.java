/*
 * Checks how IndGroup counts images, non-excluded members and outliers as members are put, changed
 * and removed, and how subsets and fractions filter by status, sex and rejection. ind() builds a
 * bare Individual and is also used by IndividualFrameTest.
 */
package kim.bin.bio.wings.individual;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IndGroupTest {

	static Individual ind(String id, int status, int sex) {
		Individual ind = new Individual(null, 2);
		ind.ID = id;
		ind.sex = sex;
		ind.setProcessingStatus(status);
		return ind;
	}

	@Test
	void countsFollowPutStateAndOutliers() {
		IndGroup group = new IndGroup(null, 2, "test");
		group.put("a", ind("a", IndividualStatus.IMAGE, 1));
		group.put("b", ind("b", IndividualStatus.EXCLUDED, 2));
		group.put("c", ind("c", IndividualStatus.SPLINED, 2));
		// Putting "c" a second time replaces it, so the total stays 3.
		group.put("c", ind("c", IndividualStatus.SPLINED, 2));
		assertEquals(3, group.totalNumber());
		assertEquals(1, group.getImageCount());
		// "b" is EXCLUDED, so two of the three count.
		assertEquals(2, group.nonExcludedCount());

		group.setState("b", IndividualStatus.SPLINED);
		group.setState("a", IndividualStatus.EXCLUDED);
		// Swapping which member is excluded leaves the count at 2.
		assertEquals(2, group.nonExcludedCount());

		// Returns the iteration that was set, or -1 for an unknown id; iteration 0 clears the
		// outlier mark again.
		assertEquals(2, group.setOutlierIteration("c", 2));
		group.setOutlierIteration("c", 3);
		assertEquals(-1, group.setOutlierIteration("nobody", 1));
		// Of the non-excluded "b" and "c", only "b" is not an outlier.
		assertEquals(1, group.nonOutlierCount());
		assertEquals(1, group.getOutliers().size());
		group.setOutlierIteration("c", 0);
		assertEquals(2, group.nonOutlierCount());
		// The excluded "a" is missing from the listing.
		assertEquals("test: b; c; ", group.toString(false, false));
		group.remove("a");
		// Removing the excluded "a" leaves the non-excluded count at 2.
		assertEquals(2, group.nonExcludedCount());
	}

	@Test
	void subsetsFilterByStateSexAndRejection() {
		IndGroup group = new IndGroup(null, 2, "test");
		group.put("a", ind("a", IndividualStatus.SPLINED, 1));
		group.put("b", ind("b", IndividualStatus.CORRECTED, 1));
		group.put("c", ind("c", IndividualStatus.SPLINED, 2));
		group.put("d", ind("d", IndividualStatus.NEW, 1));
		group.get("c").setRejected(true);

		// Rejected "c" is left out; with sex 1, CORRECTED "b" passes along with "a" while NEW "d"
		// does not.
		assertArrayEquals(new Individual[] {group.get("a")}, group.getSubset(IndividualStatus.SPLINED));
		assertArrayEquals(new Individual[] {group.get("a"), group.get("b")}, group.getSubset(1, IndividualStatus.SPLINED));
		// toArray and values() leave out the rejected member, while values(0) returns all four.
		assertEquals(3, group.toArray().length);
		assertEquals(3, group.values().size());
		assertEquals(4, group.values(0).size());

		assertEquals(3, group.getFraction(1.0).size());
		group.remove("d");
		// Only "a" and "b" remain eligible, so half of them is one member, and that member must
		// come from the group.
		IndGroup half = group.getFraction(0.5);
		assertEquals(1, half.size());
		assertTrue(group.containsValue(half.values(0).iterator().next()));
	}
}
