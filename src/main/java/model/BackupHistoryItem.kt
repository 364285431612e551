package model

/**
 * One row of the backup history list: the backup file name and "account / time ago".
 */
class BackupHistoryItem(var title: String?, var subtitle: String?)
