package app.info

object SizeUnits {
    // The step between size units (B, KB, MB, ...).
    fun base(): Int = 1024
}
