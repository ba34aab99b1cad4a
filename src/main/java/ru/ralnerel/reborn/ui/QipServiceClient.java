package ru.ralnerel.reborn.ui;

import ru.ralnerel.reborn.QipRebornService;

/**
 * An activity bound to QipRebornService.
 */
public interface QipServiceClient {
	/** @return the binder, or null while the service is not connected */
	QipRebornService.QipServiceBinder getConnectedServiceBinder();
}
