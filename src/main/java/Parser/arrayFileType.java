/*
 * Names the file types that byte arrays are written as; embedded scenario pictures use BMP.
 */
package Parser;

public
enum arrayFileType {BMP,BTT}
