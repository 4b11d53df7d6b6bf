/*
 * Replacement written for this project: stands in for the author's kim.bio.Sex, which no
 * registry serves. Only the member that Wings uses.
 */
package kim.bio;

/**
 * Names of the sex codes that DataCheck.checkSex gives: 0 undetermined, 1 male, 2 female,
 * 3 pseudo male, 4 pseudo female, 5 intersex. The names of 1 to 5 read back through checkSex.
 */
public interface Sex {
    String[] names = {"Undetermined", "Male", "Female", "PseudoMale", "PseudoFemale", "Intersex"};
}
