// Stand-in for the maker's image loader: loads nothing.
package images

import android.content.Context

class ImageLoader(val context: Context)
