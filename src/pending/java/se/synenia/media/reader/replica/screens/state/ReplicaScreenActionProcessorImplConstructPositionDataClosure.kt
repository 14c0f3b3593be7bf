/*
 * Returns a default position data for any screen mode, ignoring the mode.
 */
package se.synenia.media.reader.replica.screens.state

object ReplicaScreenActionProcessorImplConstructPositionDataClosure : (ReplicaScreenMode) -> ReplicaScreenPositionData {

    override fun invoke(screenMode: ReplicaScreenMode) = ReplicaScreenPositionData()
}
