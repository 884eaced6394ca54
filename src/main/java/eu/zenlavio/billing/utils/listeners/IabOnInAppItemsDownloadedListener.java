package eu.zenlavio.billing.utils.listeners;

/**
 * Passed to AbstractInAppItemsIdsManager.prepareItemsIds; no caller reports through it yet.
 */
public interface IabOnInAppItemsDownloadedListener
{
}
