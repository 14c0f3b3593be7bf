package se.synenia.media.reader.avg;

/**
 * Classes implementing this interface represent a graphical state in the AVG image.
 */
public interface GraphicalState
{
	/**
	 * Applies the state that this class represents using the {@link DrawContext}
	 * 
	 * @param ctx Contains the state information
	 * @param startFrame The start frame for which the state is to be applied from
	 * @param t How far in between the {@param startFrame} and the next frame all states will be applied.
	 */
	void apply(DrawContext ctx, int startFrame, float t);

	/**
	 * Indicates that a different graphical state than <code>this</code> is about to be applied. Some states requires
	 * work to be done when they are no longer about to be applied. Note that when this is called, the previous state is
	 * not applied, so the implementation needs to keep references to this if type checking is needed.
	 * 
	 * @param gs The GraphicalState which is about to be applied, but is not yet at this point.
	 * @param ctx The drawing context.
	 */
	void aboutToApplyState(GraphicalState gs, DrawContext ctx);
}
