/** Label paired with a scalar factor. */
public class LabeledFactor {
    public String label;
    public int factor;
    
    private LabeledFactor() {
    }
    
    public LabeledFactor(String l, int f) {
        label = l;
        factor = f;
    }
    
    /**
     * Uses int multiplication, so large products wrap around silently.
     */
    public int scale(int hp) {
        return factor * hp;
    }
}
