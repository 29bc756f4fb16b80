package co.zalretra.hamloodriver.listeners;

/**
 * Receives an int value; MainActivity gets each second of an offer's countdown through it.
 */
public interface AmountListener {
    public void onAmountSelected(int amount);
}
