package co.zalretra.hamloodriver.listeners;

/**
 * Reports the amount the user picked, as an int.
 */
public interface AmountListener {
    public void onAmountSelected(int amount);
}
