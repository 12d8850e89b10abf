/*
 * Runs a few scripts through the shared evaluator with one fixed variable map and prints each
 * result, then opens a frame with a script editor preloaded with a script and the same variables.
 * The console part finishes before the frame is scheduled, so its output comes first.
 */
import de.galraro.pegasus.evaluator.bo.PegasusEvaluator;
import de.galraro.pegasus.evaluator.gui.EvaluatorEditorPanel;

import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Evaluates a few scripts through PegasusEvaluator, then shows EvaluatorEditorPanel in a frame.
 * Started by: mvn -q compile exec:exec@example
 */
public class PegasusExample {

    public static void main(String[] args) throws Exception {
        PegasusEvaluator evaluator = PegasusEvaluator.getInstance();
        // Map.of builds an immutable map that rejects null keys and values, so each variable here
        // needs a non-null value.
        Map<String, Object> vars = Map.of("name", "pegasus", "price", 12.5, "count", 3);

        for (String script : new String[] {"Upper(name)", "LeftPad(itoa(count), 4, '0')",
                "FormatTemporal('dd.MM.yyyy', TemporalFormat('yyyy-MM-dd', '2026-12-24'))"}) {
            System.out.println(script + " = " + evaluator.parse(script, vars));
        }
        // The three-argument parse asks for the result as the given class, here 12.5 times 3 as a
        // Double.
        System.out.println("price * count as Double = " + evaluator.parse("price * count", vars, Double.class));
        System.out.println("count + 1 over three variable sets = " + evaluator.parseScriptMultiple("count + 1",
                List.of(Map.of("count", 1), Map.of("count", 2), Map.of("count", 3)), Integer.class));

        // Swing components are built on the event dispatch thread, and DISPOSE_ON_CLOSE lets the
        // JVM end once the frame is closed.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Pegasus script editor");
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.add(new EvaluatorEditorPanel("Upper(name) + ': ' + price * count", vars));
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }
}
