package yo.activity

/**
 * The intent that started the activity carries input that cannot be read.
 */
class YoActivityInputException(message: String) : Exception(message)
