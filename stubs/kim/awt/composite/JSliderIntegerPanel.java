// Small replacement written for this project, standing in for the author's
// library class kim.awt.composite.JSliderIntegerPanel (not available from any registry).
package kim.awt.composite;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

/**
 * An integer slider with ticks and labels, and a label showing its current value.
 */
public class JSliderIntegerPanel extends JPanel {

    private final JSlider slider;
    private final JLabel valueLabel;
    private final int initialValue;

    public JSliderIntegerPanel(int min, int max, int value, int majorTick, int minorTick) {
        super(new BorderLayout(5, 0));
        this.initialValue = value;
        slider = new JSlider(SwingConstants.HORIZONTAL, min, max, value);
        slider.setMajorTickSpacing(majorTick);
        slider.setMinorTickSpacing(minorTick);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);
        valueLabel = new JLabel(String.valueOf(value), SwingConstants.RIGHT);
        valueLabel.setPreferredSize(new Dimension(
                valueLabel.getFontMetrics(valueLabel.getFont()).stringWidth("-00000"),
                valueLabel.getPreferredSize().height));
        slider.addChangeListener(e -> valueLabel.setText(String.valueOf(slider.getValue())));
        add(slider, BorderLayout.CENTER);
        add(valueLabel, BorderLayout.EAST);
    }

    public int getValue() {
        return slider.getValue();
    }

    public void setValue(int value) {
        slider.setValue(value);
    }

    /** Sets the slider back to the value it was built with. */
    public void reset() {
        slider.setValue(initialValue);
    }

    /** Adds a listener called when the slider's value changes. */
    public void addChangeListener(ChangeListener l) {
        slider.addChangeListener(l);
    }
}
