package unnamed;

/**
 * Records that an update check has started (VersionFetchTask makes one per check).
 */
final class UpdateReporter {

	UpdateReporter() {
		Log2.log("UpdateManager", "update check");
	}
}
